package playmode;

/** Holds the play mode of the song the user last picked; screens set it before a song starts. */
public class PlayModeManager {
    private static final PlayModeManager instance = new PlayModeManager();

    public volatile PlayMode mode;

    private PlayModeManager() {
    }

    public static PlayModeManager getInstance() {
        return instance;
    }
}
