package app.util;

import android.content.Context;

import app.ids.AppContext;

/**
 * Strings of the app's resources, from the application context.
 */
public final class ResUtils {

    private ResUtils() {
    }

    /** The string resource's text, or "" before the application exists. */
    public static String getString(int resId) {
        Context context = AppContext.INSTANCE.getContext();
        return context == null ? "" : context.getString(resId);
    }
}
