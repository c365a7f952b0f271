package util;

import android.os.Handler;
import android.os.Looper;

/**
 * The level meter of a voice message being recorded: it redraws on the main thread until the
 * recording stops; once released it stays stopped.
 */
public class VoiceController {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean released;

    /** Ends the meter's updates for the current recording. */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        stop();
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
