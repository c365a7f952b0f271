/*
 * Tracks one shown page at a time in the shared instance: each begin closes the page before it,
 * logging its stay in milliseconds, then logs the new page's entry.
 */
package pagetrack;

import android.app.Activity;
import android.os.SystemClock;

import analytics.Analytics;

/** Records which page is shown and how long it stayed, in the app's own analytics. */
public class PageTracker {
    public enum Page { KLive }

    private static final PageTracker INSTANCE = new PageTracker();

    private String page;
    private long enteredAt;

    public static PageTracker getInstance() {
        return INSTANCE;
    }

    public static void attach(Activity activity) {
        INSTANCE.begin(activity.getClass().getSimpleName(), null);
    }

    public static void enter(Page page, String source) {
        INSTANCE.begin(page.name(), source);
    }

    private synchronized void begin(String name, String source) {
        if (page != null) {
            detach();
        }
        page = name;
        // Elapsed realtime ignores wall-clock changes, so a changed clock cannot skew a stay.
        enteredAt = SystemClock.elapsedRealtime();
        // enter(Page.KLive, "home") logs "KLive from home", while attach logs the activity's
        // simple class name alone.
        Analytics.getInstance().record("page_enter", source != null ? name + " from " + source : name);
    }

    public synchronized void detach() {
        // Calling detach twice logs only one leave event.
        if (page == null) {
            return;
        }
        Analytics.getInstance().record("page_leave", page + " " + (SystemClock.elapsedRealtime() - enteredAt) + "ms");
        page = null;
    }
}
