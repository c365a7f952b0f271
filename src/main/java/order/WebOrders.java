package order;

import java.util.Locale;

/**
 * Names of the native commands ("orders") that the app's web pages send by navigating to them,
 * optionally followed by "|"-separated parameters: an order is "http://" and its key in lower case,
 * with a leading "WEB_ORDER_" or "WEB_ORDER_GO_" read as "go_", so WEB_ORDER_BEEN_SING is
 * "http://go_been_sing", WEB_ORDER_GO_PROXY_REQ is "http://go_proxy_req" (its reply is
 * go_proxy_req_notify) and LIVE_HOUSE_RANK is "http://live_house_rank".
 */
public final class WebOrders {

    public static final String SCHEME = "http://";

    private WebOrders() {
    }

    /**
     * The address that a page navigates to for the command of the given key.
     */
    public static String get(String key) {
        return SCHEME + key.toLowerCase(Locale.ROOT).replaceFirst("^web_order_(go_)?", "go_");
    }
}
