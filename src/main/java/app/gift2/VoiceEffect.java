package app.gift2;

/** The room's voice effect on the song being sung: volume and pitch offsets, reset for each new song. */
public class VoiceEffect implements java.io.Serializable {
    private int volume;
    private int pitch;

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getPitch() {
        return pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }
}
