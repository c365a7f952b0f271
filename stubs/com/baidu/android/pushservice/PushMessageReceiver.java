// Stand-in for Baidu Push (com.baidu.android.pushservice), which no served package provides.
// Hands broadcasts that carry push events to the callbacks; only a broadcast that a caller sends reaches them.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The broadcast's action picks the callback, and for RECEIVE so does its method extra. An intent
 * without an action, or a RECEIVE whose method none of the five branches names, reaches no
 * callback. Absent tag lists arrive as empty lists rather than null.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";

    public abstract void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString, int notifyId);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        String custom = intent.getStringExtra("custom_content");
        String title = intent.getStringExtra("title");
        String description = intent.getStringExtra("description");
        switch (action) {
            case ACTION_MESSAGE:
                onMessage(context, intent.getStringExtra("message_string"), custom, intent.getIntExtra("notify_id", 0));
                break;
            case ACTION_NOTIFICATION_CLICK:
                onNotificationClicked(context, title, description, custom);
                break;
            case ACTION_NOTIFICATION_ARRIVED:
                onNotificationArrived(context, title, description, custom);
                break;
            case ACTION_RECEIVE:
                dispatchResult(context, intent);
                break;
            default:
                break;
        }
    }

    private void dispatchResult(Context context, Intent intent) {
        String method = intent.getStringExtra("method");
        int errorCode = intent.getIntExtra("error_msg", 0);
        String requestId = intent.getStringExtra("request_id");
        List<String> success = listExtra(intent, "success_tags");
        List<String> fail = listExtra(intent, "fail_tags");
        if ("method_bind".equals(method)) {
            onBind(context, errorCode, intent.getStringExtra("app_id"), intent.getStringExtra("user_id"),
                    intent.getStringExtra("channel_id"), requestId);
        } else if ("method_unbind".equals(method)) {
            onUnbind(context, errorCode, requestId);
        } else if ("method_set_tags".equals(method)) {
            onSetTags(context, errorCode, success, fail, requestId);
        } else if ("method_del_tags".equals(method)) {
            onDelTags(context, errorCode, success, fail, requestId);
        } else if ("method_listtags".equals(method)) {
            onListTags(context, errorCode, listExtra(intent, "tags"), requestId);
        }
    }

    private static List<String> listExtra(Intent intent, String key) {
        ArrayList<String> list = intent.getStringArrayListExtra(key);
        return list != null ? list : new ArrayList<>();
    }
}
