package playback;

/** Whether the online player is playing a song; the player screen clears it when it resets. */
public final class PlaybackState {
    public static volatile boolean playing = false;

    private PlaybackState() {
    }
}
