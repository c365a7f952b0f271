package clipboard;

import order.WebOrders;

/**
 * Tells a web page's native command addresses ("kurook://...") from real pages, so the web view
 * neither counts them as pages nor stops on them when going back.
 */
public final class ClipboardUtils {

    private ClipboardUtils() {
    }

    public static boolean matches(String url) {
        return url != null && url.toLowerCase(java.util.Locale.ROOT).startsWith(WebOrders.SCHEME);
    }
}
