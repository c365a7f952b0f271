package order;

import java.util.Locale;

/**
 * Names of the native commands ("orders") that the app's web pages send by navigating to them,
 * optionally followed by "|"-separated parameters: the command WEB_ORDER_LOGON is the address
 * "kurook://web_order_logon".
 */
public final class WebOrders {

    public static final String SCHEME = "kurook://";

    private WebOrders() {
    }

    /**
     * The address that a page navigates to for the command of the given key.
     */
    public static String get(String key) {
        return SCHEME + key.toLowerCase(Locale.ROOT);
    }
}
