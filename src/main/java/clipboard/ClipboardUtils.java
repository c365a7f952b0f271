package clipboard;

import order.WebOrders;

/**
 * Tells a web page's native command addresses ("http://go_been_sing|...") from real pages, so the
 * web view neither counts them as pages nor stops on them when going back: an order's name, where
 * a page has its host, holds an underscore, which no host name does.
 */
public final class ClipboardUtils {

    private ClipboardUtils() {
    }

    public static boolean matches(String url) {
        return url != null && url.toLowerCase(java.util.Locale.ROOT).matches("(?s)" + WebOrders.SCHEME + "[^/.:|]*_.*");
    }
}
