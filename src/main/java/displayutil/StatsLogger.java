package displayutil;

import util.Logger;

/** Writes a usage event of a screen (such as the emoji panel being opened) to the app log. */
public final class StatsLogger {

    private static final String TAG = "stats";

    private StatsLogger() {
    }

    public static void log(String event) {
        Logger.log(TAG, event);
    }
}
