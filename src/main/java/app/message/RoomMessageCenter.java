package app.message;

import android.os.Handler;
import android.os.Looper;

import app.listener.RoomEventListener;

/**
 * Hands room notices to the room screen now showing, on the main thread; the screen registers
 * itself while it is open and clears itself when it closes.
 */
public class RoomMessageCenter {
    private static RoomMessageCenter instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RoomEventListener listener;

    public static synchronized RoomMessageCenter getInstance() {
        if (instance == null) {
            instance = new RoomMessageCenter();
        }
        return instance;
    }

    public synchronized void setListener(RoomEventListener listener) {
        this.listener = listener;
    }

    public void postNotice(String notice) {
        mainHandler.post(() -> {
            RoomEventListener target;
            synchronized (RoomMessageCenter.this) {
                target = listener;
            }
            if (target != null) {
                target.showNotice(notice);
            }
        });
    }
}
