package analytics;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayDeque;

/**
 * The app's own usage analytics: a session begins at start(); events are kept on this device
 * only, the newest {@value #MAX_EVENTS} in memory, and written to the log.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static final int MAX_EVENTS = 200;
    private static final Analytics INSTANCE = new Analytics();

    private final ArrayDeque<String> events = new ArrayDeque<>();
    private long sessionStart;

    private Analytics() {
    }

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (sessionStart != 0) {
            return;
        }
        sessionStart = SystemClock.elapsedRealtime();
        record("session_start", null);
    }

    /** Keeps one event with its optional detail, stamped with the time since the session began. */
    public synchronized void record(String name, String detail) {
        long at = sessionStart == 0 ? 0 : SystemClock.elapsedRealtime() - sessionStart;
        String line = at + "ms " + name + (detail != null ? " " + detail : "");
        if (events.size() >= MAX_EVENTS) {
            events.removeFirst();
        }
        events.addLast(line);
        Log.i(TAG, line);
    }
}
