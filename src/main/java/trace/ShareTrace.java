package trace;

import analytics.Analytics;

/** Notes each shared recording in the app's own analytics. */
public final class ShareTrace {
    private ShareTrace() {
    }

    public static void trace(String recordId) {
        Analytics.getInstance().record("share", recordId);
    }
}
