package util;

import android.app.Activity;

import com.app.hero.ui.context.ActivityStack;

/** Activity helpers for code that holds no activity of its own. */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /** The activity on top of the app's stack, or null when none is open. */
    public static Activity getCurrentActivity() {
        return ActivityStack.getInstance().getTopActivity();
    }

    /** Runs runnable on activity's UI thread; nothing runs once the activity is gone. */
    public static void runOnUiThread(Activity activity, Runnable runnable) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(runnable);
        }
    }
}
