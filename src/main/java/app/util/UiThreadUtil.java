package app.util;

import android.app.Activity;

/** Posts work to an activity's UI thread. */
public final class UiThreadUtil {

    private UiThreadUtil() {
    }

    /** Runs runnable on activity's UI thread; nothing runs once the activity is gone. */
    public static void runOnUiThread(Activity activity, Runnable runnable) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(runnable);
        }
    }
}
