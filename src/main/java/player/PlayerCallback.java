package player;

/** Told once the YouTube player has loaded its video and is ready. */
public interface PlayerCallback {
    void onReady(YouTubePlayer player);
}
