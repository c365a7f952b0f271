package player;

/** The embedded YouTube player as the screens drive it. */
public interface YouTubePlayer {
    void mute();

    void unMute();

    /** Length of the loaded video in milliseconds. */
    long getDuration();
}
