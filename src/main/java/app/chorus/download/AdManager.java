package app.chorus.download;

import android.os.Handler;
import android.os.Looper;

import player.MusicPlayer;

/**
 * Sleep timer of the player: SleepReviewActivity picks an option (sleepIndex, 0 = off) and the
 * end time in epoch seconds; when that time passes, playback is paused and the timer is cleared.
 */
public class AdManager {
    public static int sleepIndex = 0;
    public static int sleepEndTime = 0;

    private static AdManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started = false;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (sleepIndex != 0 && sleepEndTime > 0
                    && System.currentTimeMillis() / 1000 >= sleepEndTime) {
                sleepIndex = 0;
                sleepEndTime = 0;
                MusicPlayer.getInstance().pause();
            }
            handler.postDelayed(this, 1000);
        }
    };

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** Starts with the timer off and begins watching for its end. */
    public void init() {
        sleepIndex = 0;
        sleepEndTime = 0;
        if (!started) {
            started = true;
            handler.postDelayed(check, 1000);
        }
    }
}
