package player;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

/**
 * Owns the one MediaPlayer that the app's music playback runs on: {@link #init()} makes it,
 * {@link #release()} frees it (on exit, from any thread), and {@link #getPlayer()} makes it again
 * when it is needed after a release.
 */
public class PlayerManager {
    private static PlayerManager instance;

    private MediaPlayer player;

    private PlayerManager() {
    }

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public synchronized void init() {
        if (player != null) {
            return;
        }
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
    }

    public synchronized MediaPlayer getPlayer() {
        init();
        return player;
    }

    public synchronized boolean isReleased() {
        return player == null;
    }

    public synchronized void release() {
        if (player == null) {
            return;
        }
        try {
            player.reset();
        } catch (IllegalStateException ignored) {
            // released below all the same
        }
        player.release();
        player = null;
    }
}
