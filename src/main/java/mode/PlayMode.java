package mode;

public class PlayMode {
    public String SINGLE;
}
