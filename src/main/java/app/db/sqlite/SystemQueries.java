/*
 * Static pass-throughs returning a cursor's notification Uri and whether the ActivityManager
 * reports a low-RAM device.
 */
package app.db.sqlite;

import android.app.ActivityManager;
import android.database.Cursor;
import android.net.Uri;

public final class SystemQueries {

    public static Uri getNotificationUri(Cursor cursor) {
        return cursor.getNotificationUri();
    }

    public static boolean isLowRamDevice(ActivityManager activityManager) {
        return activityManager.isLowRamDevice();
    }
}
