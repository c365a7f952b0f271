package app.gift2;

/** The room's background music: its name and volume (0.0 when silent). */
public class RoomBgm implements java.io.Serializable {
    public String name;
    public double volume;
}
