/*
 * Receives callbacks from the push service library and turns them into app actions. On a
 * successful bind it tags the device, saves the returned ids in preferences and uploads client
 * info on a new thread. Pass-through messages and arrived notifications both go to handleMessage.
 * That method reads either a JSON custom payload keyed by "mykey" or a "|"-separated description
 * whose first field picks the action, and hands the result to PushMessageManager. A notification
 * click runs a web command for message type 7 and reports the click by push message id, while the
 * tag and unbind callbacks only log.
 */
package com.app.hero.ui.pushmessage;

import app.chorus.download.UserSession;
import app.hero.push.PushMessageManager;
import app.obtafen.UploadLogger;
import app.util.AppUtils;
import app.util.JsonUtil;
import util.Logger;
import app.util.Prefs;

import android.content.Context;
import android.text.TextUtils;

import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.webview.WebViewController;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

  /**
   * 绑定请求的响应
   * 
   * @param context 上下文
   * @param errorCode 错误码。0表示绑定成功
   * @param appId AppId
   * @param userId 分配给用户的ID
   * @param channelId 分配的channel ID
   * @param requestId 本次请求的唯一标识
   */
  @Override
  public void onBind(Context context, int errorCode, String appId, String userId, String channelId,
                     String requestId) {
    String responseString =
        "onBind errorCode=" + errorCode + " appid=" + appId + " userId=" + userId + " channelId="
            + channelId + " requestId=" + requestId;
    Logger.kLog("push_log--->>> push info = " + responseString);

    // Only a zero error code counts as a successful bind; on any other code nothing is tagged,
    // stored or synced.
    if (errorCode == 0) {
      Logger.getInstance().debugLog("push info = 绑定成功");

      List<String> tags = new ArrayList<>();
      tags.add("kgdr_baid_push_002");

      // Registers the device under one fixed tag; the outcome arrives later in onSetTags, which
      // only logs it.
      PushManager.setTags(context, tags);

      // 推送用户ID
      if (userId != null && userId.trim().length() > 0) {
        // Null or blank values are skipped, so an id saved on an earlier bind stays in preferences
        // rather than being overwritten with an empty one.
        Prefs.putString("KURO_OK_PUSH_USERID", userId);
      }

      // 推送ChannelId
      if (channelId != null && channelId.trim().length() > 0) {
        Prefs.putString("KURO_OK_PUSH_CHANNID", channelId);
      }

      if (appId != null && appId.trim().length() > 0) {
        Prefs.putString("KURO_OK_PUSH_APPID", appId);
      }
      
      // The sync runs on a new thread so this callback returns without waiting, and it starts only
      // after the ids above are saved.
      new Thread(() -> {
          syncPushInfo();
      }).start();
    }
  }

  /**
   * 接收透传消息的函数。
   * 
   * @param context 上下文
   * @param message 推送的消息
   * @param customContentString 自定义内容,为空或者json字符串
   */
  @Override
  public void onMessage(Context context, String message, String customContentString, int notifyId) {
    String messageString = "透传消息 onMessage=\"" + message + "\" customContentString=" + customContentString;
    Logger.getInstance().debugLog("push info = " + messageString);

    // Pass-through messages carry no title, so an empty one is passed and the message text takes
    // the description slot.
    handleMessage(context, "", message, customContentString);
    return;
  }

  /**
   * 接收通知点击的函数。
   * 
   * @param context 上下文
   * @param title 推送的通知的标题
   * @param description 推送的通知的描述
   * @param customContentString 自定义内容，为空或者json字符串
   */
  @Override
  public void onNotificationClicked(Context context, String title, String description, String customContentString)
  {
      Logger.kLog("push_log--->>> onNotificationClicked title:"+title+",des:"+description+",content:"+customContentString);

      // An empty or null payload skips both actions; malformed JSON or any other exception is
      // caught and printed, so nothing propagates to the caller.
      if (!TextUtils.isEmpty(customContentString)) {
          try {
              JSONObject customJson = new JSONObject(customContentString);
              int json_type = JsonUtil.getInt(customJson,"message_type");
              String json_cmd = JsonUtil.getString(customJson,"cmd");
              // The command runs through a WebViewController bound to whatever activity is
              // currently on top of the stack, and only when the type is 7 and a cmd is present.
              if(json_type==7 && json_cmd!=null)
              {
                  Logger.kLog("push order :"+json_cmd);
                  WebViewController webViewController = new WebViewController(ActivityStack.getInstance().getTopActivity());
                  webViewController.handleOrders(json_cmd, null);
              }

              // The click report does not depend on the type-7 branch, so any payload with a
              // non-empty pushMsgId is reported, command or not.
              if (!customJson.isNull("pushMsgId")) {
                  String pushMsgId = customJson.optString("pushMsgId");
                  if (pushMsgId != null && !pushMsgId.isEmpty()) {
                      UploadLogger.getInstance().uploadPushClickAsync(pushMsgId);
                  }
              }
          }
          catch (Exception ex) {
              ex.printStackTrace();
          }
      }
      return;
  }

  /**
   * 接收通知到达的函数。
   * 
   * @param context 上下文
   * @param title 推送的通知的标题
   * @param description 推送的通知的描述
   * @param customContentString 自定义内容，为空或者json字符串
   */
  @Override
  public void onNotificationArrived(Context context, String title, String description, String customContentString) {
    String notifyString = "通知到达 onNotificationArrived  title=\"" + title + "\" description=\"" + description
        + "\" customContent=" + customContentString;
    Logger.getInstance().debugLog("push info = " + notifyString);

    handleMessage(context, title, description, customContentString);
    return;
  }
  
  /**
   * A null or blank description drops the push entirely. A non-empty custom payload always wins:
   * it is parsed as JSON and the method returns afterwards whatever the payload held, so the "|"
   * text format below is read only when there is no payload.
   */
  private void handleMessage(Context context, String title, String description, String customContentString) {
      Logger.getInstance().debugLog("push info = updateContent");

      Logger.getInstance().debugLog("*****************handleMessage:" + description);
      if (description == null || description.trim().length() <= 0) {
          return;
      }

      if (!TextUtils.isEmpty(customContentString)) {
          try {
              JSONObject customJson = new JSONObject(customContentString);
              String mykey = JsonUtil.getString(customJson,"mykey");
              if (mykey != null) {
                  if ("1002".equals(mykey)) {
                      // Index 0 stays null so the array matches the layout of the split
                      // "1002|send_uid|message_type|alert_message|rev_uid" text form, letting
                      // handlePushMessage read both alike; all four fields must be present.
                      String[] params = new String[5];
                      params[1] = JsonUtil.getString(customJson,"send_uid");
                      params[2] = JsonUtil.getString(customJson,"message_type");
                      params[3] = JsonUtil.getString(customJson,"alert_message");
                      params[4] = JsonUtil.getString(customJson,"rev_uid");
                      if (params[1] != null && params[2] != null && params[3] != null && params[4] != null) {
                          PushMessageManager.handlePushMessage(context, params);
                      }
                  }
                  else if ("1003".equals(mykey)) {
                      // Here the notification uses the callback's own title and description plus
                      // the numeric message_type; without a cmd nothing is shown.
                      int message_type = JsonUtil.getInt(customJson,"message_type");
                      String json_cmd = JsonUtil.getString(customJson,"cmd");
                      if(json_cmd!=null)
                      {
                          PushMessageManager.showNotification(context, title, description, null, message_type, json_cmd);
                      }
                  }
              }
          }
          catch (JSONException ex) {
              ex.printStackTrace();
          }
          return;
      }

      // String.split drops trailing empty fields, so "1001|T|C|" yields three fields and takes the
      // three-field branch; fewer than three fields goes to the final else.
      String[] params = description.split("\\|");
      if (params != null && params.length >= 3) {
          if ("1001".equals(params[0])) {
              // Four or more fields pass the fourth as an extra argument with type 0; exactly
              // three pass null with type 2. Both paths then set the flag below.
              if (params.length >= 4) {
                  PushMessageManager.showNotification(context, params[1], params[2], params[3], 0, null);
              }
              else {
                  // 1001|title|content
                  PushMessageManager.showNotification(context, params[1], params[2], null, 2, null);
              }
              Prefs.putBoolean("KURO_OK_IS_SHOW_PUSHED_MSG",true);
              return;
          }
          else if ("1002".equals(params[0])) {
              // 1002|send_uid|message_type|alert_message|rev_uid
              PushMessageManager.handlePushMessage(context, params);
              return;
          }
          else if ("1003".equals(params[0])) {
              // A "1003" line with fewer than five fields, or any unrecognised first field,
              // matches no branch and the push is ignored.
              if (params.length >= 5) {
                  // 1003|title|content|type|cmd，cmd本身可能含有"|"
                  String cmd = "";
                  // Fields from index 4 on are rejoined with "|" because the command may contain
                  // the separator: "1003|T|C|5|a|b" splits into six fields and gives cmd "a|b"
                  // with type parsed from "5".
                  for (int i = 4; i < params.length; i++) {
                      cmd = i == 4 ? params[i] : cmd + "|" + params[i];
                  }
                  PushMessageManager.showNotification(context, params[1], params[2], null,
                          AppUtils.parseIntOrZero(params[3]), cmd);
                  return;
              }
          }
      }
      else {
          // Reached only when the description has fewer than three "|" fields, so plain text is
          // shown as-is under the given title with type 0.
          PushMessageManager.showNotification(context, title, description, null, 0, null);
          return;
      }
  }

  /**
   * setTags() 的回调函数。
   * 
   * @param context 上下文
   * @param errorCode 错误码
   * @param successTags 设置成功的tag
   * @param failTags 设置失败的tag
   * @param requestId 分配给对云推送的请求的id
   */
  @Override
  public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
    String responseString = "onSetTags errorCode=" + errorCode + " successTags=" + successTags + " failTags=" + failTags
        + " requestId=" + requestId;
    Logger.getInstance().debugLog("push info = " + responseString);
  }

  /**
   * delTags() 的回调函数。
   * 
   * @param context 上下文
   * @param errorCode 错误码
   * @param successTags 成功删除的tag
   * @param failTags 删除失败的tag
   * @param requestId 分配给对云推送的请求的id
   */
  @Override
  public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
    String responseString = "onDelTags errorCode=" + errorCode + " successTags=" + successTags + " failTags="
        + failTags + " requestId=" + requestId;
    Logger.getInstance().debugLog("push info = " + responseString);
  }

  /**
   * listTags() 的回调函数。
   * 
   * @param context 上下文
   * @param errorCode 错误码
   * @param tags 当前应用设置的所有tag。
   * @param requestId 分配给对云推送的请求的id
   */
  @Override
  public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
    String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
    Logger.getInstance().debugLog("push info = " + responseString);
  }

  /**
   * 解绑的回调函数。
   * 
   * @param context 上下文
   * @param errorCode 错误码。0表示解绑成功
   * @param requestId 分配给对云推送的请求的id
   */
  @Override
  public void onUnbind(Context context, int errorCode, String requestId) {
    String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
    Logger.getInstance().debugLog("push info = " + responseString);

    // Success only logs; the ids saved in onBind are left in preferences.
    if (errorCode == 0) {
      // 解绑定成功
      Logger.getInstance().debugLog("push info = 解绑成功");
    }
  }


    /**
     * Called only from the thread started in onBind, after a successful bind, with the current
     * session's family id.
     */
    private static void syncPushInfo() {
        AppUtils.uploadClientInfo(UserSession.getInstance().getFamilyId());
    }
}
