// Stand-in for Baidu Push (com.baidu.android.pushservice), which no served package provides.
// It keeps the settings the app makes and never binds to a push server: no onBind comes from here.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushManager {
    private static boolean authorized;
    private static boolean pushBack;
    private static boolean working;
    private static String apiKey;
    private static final Map<String, Boolean> proxies = new HashMap<>();
    private static final Set<String> tags = new LinkedHashSet<>();

    private PushManager() {
    }

    public static synchronized void setAuthorizedState(boolean state) {
        authorized = state;
    }

    public static synchronized void setPushBackStatus(Context context, boolean status) {
        pushBack = status;
    }

    public static synchronized void enableHuaweiProxy(Context context, boolean enable) {
        proxies.put("huawei", enable);
    }

    public static synchronized void enableXiaomiProxy(Context context, boolean enable, String appId, String appKey) {
        proxies.put("xiaomi", enable && appId != null && appKey != null);
    }

    public static synchronized void enableMeizuProxy(Context context, boolean enable, String appId, String appKey) {
        proxies.put("meizu", enable && appId != null && appKey != null);
    }

    public static synchronized void enableOppoProxy(Context context, boolean enable, String appKey, String appSecret) {
        proxies.put("oppo", enable && appKey != null && appSecret != null);
    }

    public static synchronized void enableVivoProxy(Context context, boolean enable) {
        proxies.put("vivo", enable);
    }

    /** Starts the service for the key when the user has authorized it; binding needs a push server, which there is none of. */
    public static synchronized void startWork(Context context, int loginType, String key) {
        apiKey = key;
        working = authorized && key != null && !key.isEmpty();
    }

    public static synchronized void stopWork(Context context) {
        working = false;
    }


    public static synchronized void setTags(Context context, List<String> list) {
        if (list != null) {
            tags.addAll(list);
        }
    }


}
