package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;

import app.ids.AppContext;

/**
 * AppUtils under the name many screens import: its static helpers are inherited, and the few
 * that only these callers use are added here.
 */
public class ResourceTextHelper extends AppUtils {

    /** 0 while the screen is in portrait, 1 in landscape. */
    public static int getLayoutMode() {
        Context context = AppContext.INSTANCE.getContext();
        if (context == null) {
            return 0;
        }
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }

    /** The numeric id that the server's comment pages take for a song id. */
    public static String parseId(String songId) {
        return toNumericId(songId);
    }

    public static void copyToClipboard(String text) {
        Context context = AppContext.INSTANCE.getContext();
        if (context == null || text == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
