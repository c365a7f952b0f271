/*
 * Reports the network mode of the active connection. getApnName reads the active network's extra
 * info and falls back to the wifi label when that is null, to a localized string when there is no
 * active network, and to a query of the preferred carrier entry when the extra info equals
 * DEFAULT_APN_MARKER. isCtNet compares that result with two of the constant names. isWifiConnected
 * checks the active network's type and state on its own.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

public class NetworkUtils {
    public static String WIFI = "wifi";

    public static String CTWAP = "ctwap";
    public static String CTNET = "ctnet";
    public static String CMWAP = "cmwap";
    public static String CMNET = "cmnet";
    public static String WAP_3G = "3gwap";
    public static String UNIWAP = "uniwap";
    public static String NET_3G = "3gnet";
    public static String UNINET = "uninet";
    public static String DEFAULT_APN_MARKER = "#777";

    /**
     * Reads the user column of the first preferred-carrier row and maps a prefix match to CTNET or
     * CTWAP; any other value yields "nomatch".
     */
    private static String queryPreferredApn() {

        ContentResolver cr = HeroApplication.getInstance().getContentResolver();
        Cursor c = cr.query(Uri.parse("content://telephony/carriers/preferapn"), null, null, null, null);
        try {
            c.moveToFirst();
            String user = c.getString(c.getColumnIndex("user"));

            if (user.startsWith(CTNET)) {
                return CTNET;
            } else if (user.startsWith(CTWAP)) {
                return CTWAP;
            }
            return "nomatch";
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static String getApnName() {
        // Starts as WIFI so that an exception before netMode is set still returns the wifi label.
        String result = WIFI;                            // 网络类型
        String netMode = null;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) HeroApplication.getInstance().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            if (activeInfo != null) {
                netMode = activeInfo.getExtraInfo();
                if (netMode == null) {
                    netMode = WIFI;
                }
                // 获取网络类型成功
            } else {
                // 获取网络类型失败
                netMode = HeroApplication.getInstance().getString(R.string.apn_no_get_net);
            }

            // 有取不到APN情况
            if (DEFAULT_APN_MARKER.equals(netMode)) {
                netMode = queryPreferredApn();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // netMode is null here only when an exception hit before it was first assigned, and then
        // WIFI is kept.
        if (netMode != null) {
            result = netMode;
        }
        return result;
    }

    public static boolean isCtNet() {
        String netMode = getApnName();
        // Example: a mode of "ctnet" or "ctwap" gives true; "wifi" or "nomatch" gives false.
        return (netMode != null && (netMode.equals(CTNET) || netMode.equals(CTWAP)));
    }

    public static boolean isWifiConnected() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) HeroApplication.getInstance().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            } else {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info == null) {
                    // Only a Wi-Fi type counts, and connecting is accepted as well as connected;
                    // any exception reports false.
                    return false;
                } else if (info.getState() == NetworkInfo.State.CONNECTED && info.getType() == ConnectivityManager.TYPE_WIFI
                        || info.getState() == NetworkInfo.State.CONNECTING && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void releaseApn() {
    }
}
