package net;

import app.network.HttpClientUtil;

/**
 * Whether the device has a usable network.
 */
public final class NetworkUtil {
    private NetworkUtil() {
    }

    public static boolean isConnected() {
        return HttpClientUtil.isNetworkAvailable();
    }
}
