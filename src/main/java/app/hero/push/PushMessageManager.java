/*
 * Decides whether an incoming push message should raise a notification, then builds and posts it,
 * and also turns the push SDK and its vendor proxy channels on or off. handlePushMessage is the
 * main path. It checks the message against the logged-in user and the notification settings in
 * shouldShowNotification, refreshes unread counters, and then calls showNotification.
 * showNotification throttles calls through the shared static lastNotifyTime and lets
 * configureNotification choose what a tap opens. startPushWork holds enablePush back until a day
 * after the first recorded run, and stopPush undoes it, partly by calling disablePush.
 */
package app.hero.push;

import app.util.AppUtils;
import app.util.DeviceInfo;
import util.Logger;
import app.util.Prefs;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.app.hero.ui.HomeActivity;
import com.app.hero.ui.MainActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.pushmessage.MyPushMessageReceiver;
import com.baidu.android.pushservice.PushManager;

import model.PrivacyConfig;

import app.chorus.download.UserSession;

import app.chat.ChatMsgStore;

public class PushMessageManager {
    // 应用层频率控制：上次通知时间
    private static long lastNotifyTime = 0;

    /**
     * 禁用推送功能
     */
    public static void disablePush() {
        // Mirrors enablePush step for step with false, but does not call stopWork; stopPush calls
        // that before it calls here. An exception from any step is printed and the remaining steps
        // are skipped.
        try {
            Context context = HeroApplication.getInstance().getApplicationContext();
            
            // 1. 禁用百度推送
            PushManager.setAuthorizedState(false);
            PushManager.setPushBackStatus(context, false);
            PushManager.enableHuaweiProxy(context, false);
            
            // 2. 禁用小米推送
            String XiaomiPushAppId = DeviceInfo.getMetaData("mi_app_id");
            String XiaomiPushAppKey = DeviceInfo.getMetaData("mi_app_key");
            Logger.kLog("close push_log--->>> XMPush id=" + XiaomiPushAppId + ",key:" + XiaomiPushAppKey);
            // Each vendor proxy gets the id and key read from manifest meta-data just above;
            // enablePush reads the same meta-data keys.
            PushManager.enableXiaomiProxy(context, false, XiaomiPushAppId, XiaomiPushAppKey);
            
            // 3. 禁用魅族推送
            String MzPushAppId = DeviceInfo.getMetaData("meizu_app_id");
            String MzPushAppKey = DeviceInfo.getMetaData("meizu_app_key");
            Logger.kLog("close push_log--->>> MzPush id=" + MzPushAppId + ",key:" + MzPushAppKey);
            PushManager.enableMeizuProxy(context, false, MzPushAppId, MzPushAppKey);
            
            // 4. 禁用OPPO推送
            String appKey = DeviceInfo.getMetaData("oppo_app_key");
            String appSecret = DeviceInfo.getMetaData("oppo_app_secret");
            Logger.kLog("close push_log--->>> OPPO key=" + appKey + ",secret:***");
            PushManager.enableOppoProxy(context, false, appKey, appSecret);
            
            // 5. 禁用VIVO推送
            PushManager.enableVivoProxy(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps an empty Intent with the fixed request code 1 and the caller's flag;
     * showSystemNotification uses it as its tap action.
     */
    public static PendingIntent createPendingIntent(Context context, int flag){
        Intent pending_intent = new Intent();
        int requestCode = 1;
        return PendingIntent.getActivity(context, requestCode, pending_intent, flag);
    }

    /**
     * Returns false when no user is logged in or when the message targets a different user id.
     * Otherwise it returns true unless the message's category is muted or already on screen. Types
     * 1 and 2 are chat, 3 to 5 are notices and 6 is comments; any other parsed value passes.
     */
    private static boolean shouldShowNotification(String type, String clientId, String userId) {
        Logger.getInstance().debugLog("**************getUserId:" + userId + ",chatId:" + ChatMsgStore.getInstance().getChatId());

        String loginUserId = UserSession.getInstance().getUserId();
        // A null or blank login id counts as logged out, so nothing is shown.
        if (loginUserId != null && loginUserId.trim().length() > 0) {
            if (!loginUserId.equals(userId)) {
                return false;
            } else {
                PrivacyConfig privacyConfig = AppUtils.loadNotificationSettings();
                boolean isNotification = true;
                // A null privacyConfig leaves every category enabled. Example: type "2" whose
                // clientId equals the open chat id yields false, so no notification appears for
                // the chat being viewed.
                if (1 == AppUtils.parseIntOrZero(type) || 2 == AppUtils.parseIntOrZero(type)) {
                    if (privacyConfig != null && privacyConfig.getChatNotify() == 0) {
                        isNotification = false;
                    } else if (clientId != null && clientId.equals(ChatMsgStore.getInstance().getChatId())) {
                        isNotification = false;
                    }
                } else if (4 == AppUtils.parseIntOrZero(type) || 5 == AppUtils.parseIntOrZero(type) || 3 == AppUtils.parseIntOrZero(type)) {
                    if (privacyConfig != null && privacyConfig.getNoticeNotify() == 0) {
                        isNotification = false;
                    } else if (clientId != null && clientId.equals(ChatMsgStore.getInstance().getChatId())) {
                        isNotification = false;
                    } else if (ActivityStack.getInstance().isMessagePageShowing()) {
                        isNotification = false;
                    }
                } else if (6 == AppUtils.parseIntOrZero(type) && privacyConfig != null && privacyConfig.getCommentNotify() == 0) {
                    isNotification = false;
                }
                return isNotification;
            }
        }else {
            return false;
        }
    }

    /**
     * 显示系统通知
     */
    public static void showSystemNotification(Context context, String type, String title, String content) {
        // A null or blank type, title or content posts nothing.
        if (type == null || type.trim().length() <= 0 || title == null || title.trim().length() <= 0 || content == null || content.trim().length() <= 0) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder m = new NotificationCompat.Builder(context, "system_info");
        // The raw type string becomes the ticker, and a tap fires the empty intent from
        // createPendingIntent.
        m.setContentTitle(title)
                .setContentText(content)
                .setContentIntent(PushMessageManager.createPendingIntent(context, 16))
                .setTicker(type)
                .setWhen(System.currentTimeMillis())
                .setPriority(1)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.notification_small_icon2)
                .setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + HeroApplication.getInstance().getPackageName() + "/" + R.raw.sound2));
        // This fixed id is shared with types 1 to 6 in showNotification, so a system notice and
        // the current chat or notice notification replace each other.
        notificationManager.notify(12234433, m.build());
    }

    /**
     * 显示通知，300ms内只显示一条
     */
    public static void showNotification(Context context, String title, String content, String data,
                                        int type, String push_order) {
        // 应用层频率控制：如果距离上次通知时间太短，直接忽略
        long currentTime = System.currentTimeMillis();
        // lastNotifyTime is static, so the window applies across all callers. Example: a post at
        // 1000 ms sets it, a call at 1200 ms is dropped (200 < 300) and a call at 1350 ms passes.
        // Dropped calls do not move the window.
        if (currentTime - lastNotifyTime < 300) { // 300ms内只允许一个通知
            return;
        }

        String susInfo = "";
        // The given title is used only when it is non-null and content is null or non-blank;
        // otherwise the app name becomes the heading.
        if (title != null && (content == null || content.trim().length() > 0)) {
            susInfo = title;
        } else {
            susInfo = AppUtils.getStringRes(com.qq.e.R.string.app_name);
        }

        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(context, "system_info");
        mBuilder.setWhen(System.currentTimeMillis());
        // Vibration and sound are added only when the matching setting equals 1.
        if(AppUtils.getNotifyVibrateSetting() == 1){
            mBuilder.setVibrate(new long[] {200, 200, 200, 200});
        }
        if(AppUtils.getNotifySoundSetting() == 1){
            mBuilder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + HeroApplication.getInstance().getPackageName() + "/" + R.raw.sound2));
        }
        mBuilder.setAutoCancel(true).
                setOnlyAlertOnce(true);

        // 配置通知内容
        configureNotification(mBuilder, context, title, data, susInfo, content, type, push_order);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Types 0 and 7 use the current time cast to int as the id, so each stays a separate
        // notification. Types 1 to 6 share one fixed id, so only the latest shows. Any other type
        // posts nothing, but lastNotifyTime is still updated below.
        if(type == 0 || type == 7){
            // 类型0和7的每条通知单独显示
            mNotificationManager.notify((int)System.currentTimeMillis(), mBuilder.build());
        }else if(type == 1 || type == 2
                || type == 3 || type == 4
                || type == 5 || type == 6){
            // Cancelling first makes the replacement a new notification, so setOnlyAlertOnce does
            // not silence it as it would an update to one still showing.
            mNotificationManager.cancel(12234433);
            mNotificationManager.notify(12234433, mBuilder.build());
        }
        
        // 更新最后通知时间
        lastNotifyTime = System.currentTimeMillis();
        
        Logger.getInstance().debugLog("*************notification");
    }


    /**
     * 处理推送消息数据并触发通知
     * @param context Android上下文
     * @param msgs 解析后的消息数据数组
     */
    public static void handlePushMessage(Context context, String[] msgs) {
        // Expects at least five fields: index 0 is unused, 1 is the chat or client id, 2 the type
        // code, 3 the text and 4 the target user id. Null or shorter arrays are dropped.
        if (msgs == null || msgs.length < 5) {
            return;
        }


        String clientId = msgs[1];
        String type = msgs[2];
        String content = msgs[3];
        String userId = msgs[4];

        // 检查是否应该显示通知
        if (!shouldShowNotification(type, clientId, userId)) {
            Logger.getInstance().debugLog("*****************isNotification:false");
            return;
        }

        // 更新未读数量
        updateUnreadCount(type);

        // 显示通知（如果内容不为空）
        if (content != null && content.trim().length() > 0) {
            // Unread counts are refreshed above even when content is blank; only the visible
            // notification needs text. The title is the app name, and data and push_order are
            // passed as null.
            showNotification(context, AppUtils.getStringRes(com.qq.e.R.string.app_name), content, null,
                    AppUtils.parseIntOrZero(type), null);
        }
    }

    /**
     * 配置通知内容和行为
     */
    @SuppressLint("WrongConstant")
    private static void configureNotification(NotificationCompat.Builder mBuilder, Context context,
                                              String title, String message, String susInfo,
                                              String content, int type, String push_order) {
        // Foreground taps open HomeActivity with a coarse type extra: 3 for types 1 to 5, 6 for
        // type 6, none otherwise. Background taps open MainActivity with the raw type as
        // push_type. Every branch assigns intent, so it is non-null below.
        Intent intent = null;
        Logger.kLog(" PushMessageManger    TYPE  "+type);
        
        // 根据不同的通知类型创建相应的意图
        if(HeroApplication.getInstance().inForeground){
            // 前台状态处理
            if(type == 1 || type == 2
                    || type == 3 || type == 4
                    || type == 5){
                intent = new Intent(context, HomeActivity.class);
                intent.setAction("PushAction");
                intent.putExtra("type", 3);
            }else if(type == 6){
                intent = new Intent(context, HomeActivity.class);
                intent.setAction("PushAction");
                intent.putExtra("type", 6);
            }else{
                intent = new Intent(context, HomeActivity.class);
                intent.setAction("PushAction");
                // Type 7 carries push_order in both the foreground and the background case.
                if(type == 7){
                    intent.putExtra("push_order", push_order);
                }
            }
        }else{
            // 后台状态处理
            intent = new Intent(context, MainActivity.class);
            intent.setAction("PushAction");
            intent.putExtra("push_type", type);
            if(type == 7){
                intent.putExtra("push_order", push_order);
            }
        }

        // 类型0时附带标题和消息
        if (type == 0) {
            // Type 0 also carries its title and message, and its flags make each tap start the
            // activity in a new task.
            intent.putExtra("push_title", title);
            intent.putExtra("push_message", message);
            intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        
        // 统一配置通知外观
        mBuilder.setSmallIcon(R.drawable.notification_small_icon2);
        // susInfo, not title, is what appears as the heading.
        mBuilder.setContentTitle(susInfo);
        mBuilder.setContentText(content);
        // FLAG_UPDATE_CURRENT: intents to the same activity and action match regardless of extras.
        // Type 0 uses a time-based request code so each keeps its own extras. Other types use
        // request code 0, so a new notification overwrites the extras behind older ones still shown.
        int requestCode = type == 0 ? (int) System.currentTimeMillis() : 0;
        mBuilder.setContentIntent(PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }


    /**
     * 启用各厂商推送通道并启动百度推送
     */

    private static void enablePush(Context context) {
        // Sets the authorized state, the pass-back status and every vendor proxy before startWork,
        // which runs last with the API key read from meta-data. A failure at any step skips the
        // rest, startWork included, and is only printed and logged.
        try {

            // 1. 启用百度推送
            PushManager.setAuthorizedState(true);
            PushManager.setPushBackStatus(context, true);
            PushManager.enableHuaweiProxy(context, true);
            // 2. 启用小米推送
            String XiaomiPushAppId = DeviceInfo.getMetaData("mi_app_id");
            String XiaomiPushAppKey = DeviceInfo.getMetaData("mi_app_key");
            Logger.kLog("push_log--->>> XMPush id=" + XiaomiPushAppId+",key:"+XiaomiPushAppKey);
            PushManager.enableXiaomiProxy(context, true, XiaomiPushAppId, XiaomiPushAppKey);

            // 3. 启用魅族推送
            String MzPushAppId = DeviceInfo.getMetaData("meizu_app_id");
            String MzPushAppKey = DeviceInfo.getMetaData("meizu_app_key");
            Logger.kLog("push_log--->>> MzPush id=" + MzPushAppId+",key:"+MzPushAppKey);
            PushManager.enableMeizuProxy(context, true, MzPushAppId,MzPushAppKey);

            // 4. 启用OPPO推送
            String appKey = DeviceInfo.getMetaData("oppo_app_key");
            String appSecret = DeviceInfo.getMetaData("oppo_app_secret");
            Logger.kLog("push_log--->>> OPPO key=" + appKey+",secret:***");
            PushManager.enableOppoProxy(context, true, appKey, appSecret);

            // 5. 启用VIVO推送
            PushManager.enableVivoProxy(context, true);
            
            // 6. 启动百度推送
            String appId = DeviceInfo.getMetaData("baidu_push_api_key");
            Logger.kLog("push_log--->>> baidu Push key:" + appId);
            PushManager.startWork(context, 0, appId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.kLog("push_log--->>> startWork err="+e.getMessage());
        }
    }

    /**
     * Gated by a first-run time kept in Prefs: the first call only stores it, calls within 24
     * hours return early and later calls enable push. Example: stored at T and called at T+10 h,
     * it logs 14 remaining hours and returns; integer division would show 13.5 h as 13.
     */
    public static void startPushWork() {
        System.out.println("****************start pushmessage work");
        Context context = HeroApplication.getInstance().getApplicationContext();

        // ===== 业务逻辑：首次安装延迟启动推送 =====
        // 记录应用首次安装时间，只有超过24小时后才启动推送功能
        long currentTime = System.currentTimeMillis();
        long firstInstallTime = Prefs.getLong("PUSH_FIRST_INSTALL_TIME", 0L);
        
        // Zero is the Prefs default, so a missing value means first run, and nothing is enabled on
        // that call.
        if (firstInstallTime == 0) {
            // 首次安装，记录安装时间，暂不启动推送
            Prefs.putLong("PUSH_FIRST_INSTALL_TIME", currentTime);
            Logger.kLog("push_log--->>> 首次安装，记录安装时间，暂不启动推送");
            return;
        }

        // 检查是否已超过24小时
        long oneDayInMillis = 24 * 60 * 60 * 1000;
        // 86,400,000 fits in an int, so the int product above cannot overflow before it widens to
        // long.
        if (currentTime - firstInstallTime < oneDayInMillis) {
            Logger.kLog("push_log--->>> 首次安装第一天内，暂不启动推送，剩余时间(小时): " + 
                       (oneDayInMillis - (currentTime - firstInstallTime)) / (60 * 60 * 1000));
            return;
        }

        // 超过24小时，可以启动推送
        enablePush(context);
    }


    /**
     * Stops SDK work first, then cancels a receiver alarm, switches off every proxy through
     * disablePush and cancels the app's scheduled jobs.
     */
    public static void stopPush() {
        Context context = HeroApplication.getInstance().getApplicationContext();
        PushManager.setPushBackStatus(context, false);
        PushManager.stopWork(context);

        // 取消推送接收器的闹钟
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, MyPushMessageReceiver.class);
        // The alarm cancel matches only an alarm registered with an equal PendingIntent: a
        // broadcast to MyPushMessageReceiver with request code 0.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmMgr.cancel(alarmIntent);

        // disablePush repeats setPushBackStatus(false) and catches its own exceptions, so a
        // failure there does not stop the job cancelling below.
        disablePush();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null) {
                // cancelAll removes every job this app has scheduled, not only push-related ones.
                scheduler.cancelAll();
            }
        }

        Logger.kLog("push_log--->>> stopWork");
    }

    /**
     * 根据通知类型更新未读计数
     */
    private static void updateUnreadCount(String type) {
        // Follows shouldShowNotification's grouping. Type 2 refreshes the chat unread count, types
        // 3 to 5 the notice unread count, and type 6 raises the stored comment count by one. Each
        // of these then posts the same bottom-nav tag (6, 0). Type 1 and all other types change
        // nothing.
        if (2 == AppUtils.parseIntOrZero(type)) {
            ChatMsgStore.getInstance().refreshChatUnread();
            AppUtils.postBottomNavTag(6, 0);
        } else if (4 == AppUtils.parseIntOrZero(type) || 5 == AppUtils.parseIntOrZero(type) || 3 == AppUtils.parseIntOrZero(type)) {
            //刷新通知列表标示
            ChatMsgStore.getInstance().refreshNoticeUnread();
            AppUtils.postBottomNavTag(6, 0);
        } else if (6 == AppUtils.parseIntOrZero(type)) {
            AppUtils.saveCommentCount(AppUtils.getCommentCount() + 1);
            AppUtils.postBottomNavTag(6, 0);
        }
    }

}
