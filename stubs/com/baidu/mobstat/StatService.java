// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat), which no served package provides.
// It counts page and lifecycle events on this device while the user has authorized it; nothing is sent anywhere.
package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Events stay only in this process's memory, and only between start() and a revoke of
 * authorization; calling start() before authorization records nothing until start() is called
 * again.
 */
public class StatService {
    private static boolean authorized;
    private static boolean started;
    private static String channel;
    private static final Map<String, Long> pageStarts = new HashMap<>();
    private static final List<String> events = new ArrayList<>();

    private StatService() {
    }

    public static synchronized void setAuthorizedState(Context context, boolean state) {
        authorized = state;
        if (!state) {
            started = false;
        }
    }

    public static synchronized void start(Context context) {
        started = authorized;
    }

    public static synchronized void setAppChannel(Context context, String appChannel, boolean saveChannelWithCode) {
        channel = appChannel;
    }


    public static synchronized void onPageStart(Context context, String pageName) {
        if (started) {
            pageStarts.put(pageName, System.currentTimeMillis());
        }
    }

    public static synchronized void onPageEnd(Context context, String pageName) {
        Long begin = pageStarts.remove(pageName);
        if (started && begin != null) {
            events.add("page:" + pageName + ":" + (System.currentTimeMillis() - begin));
        }
    }

    public static synchronized void onResume(Activity activity) {
        if (started) {
            events.add("resume:" + activity.getClass().getName());
        }
    }

    public static synchronized void onPause(Activity activity) {
        if (started) {
            events.add("pause:" + activity.getClass().getName());
        }
    }

}
