/*
 * Decides whether the signed-in account is still valid and reacts when it is not.
 * checkAccountState reads the session's connection list and two stored timing prefs.
 * checkLoginStatus posts the user id and login type to the device-validation endpoint; depending
 * on the decrypted reply it either clears the session and shows a notice, or opens the Facebook
 * re-authorization screen. kickOffDevice clears the session and offers a re-login dialog, and
 * checkUserAgreement opens the agreement screen when the stored protocol version is behind. Most
 * checks do nothing while a live or playback screen is on top. getInstance creates one shared
 * instance lazily, and that instance holds the account list and a reused HTTP client.
 */
package app.config;

import app.chorus.download.UserSession;
import app.dialog.ConfirmDialog;
import app.login.ActivityNavigator;
import model.AccountInfo;
import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import java.nio.charset.StandardCharsets;
import app.util.AppUtils;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.Prefs;

import android.app.Activity;
import android.content.Intent;

import com.app.hero.ui.R;
import com.app.hero.ui.account.AgreementModifyActivity;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.account.kt.AccountSafeAndBindingActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.login.FBUpdateActivity;
import com.welrafen.kcrypt.KCryptor;

import java.util.ArrayList;

import org.json.JSONObject;

public class AccountSessionManager {
    /**
     * Refreshed from the session on every checkAccountState call and only read there.
     */
    private ArrayList<AccountInfo> accountList = null;
    /**
     * Created by the first checkLoginStatus call that gets past the early returns, then reused for
     * later requests.
     */
    private HttpClientUtil httpClient = null;

    private static AccountSessionManager instance = null;

    // 检测本地帐号状态
    public int checkAccountState() {
        accountList = UserSession.getInstance().getConnectionList();

        String userId = UserSession.getInstance().getUserId();

        // An empty or blank user id ends the check at once with 1, the same value the state
        // branches below return.
        if (userId == null || userId.trim().length() <= 0) {
            return 1;
        }

        // 直播中不弹出帐号状态的提示
        if (ActivityStack.getInstance().isLiveTop()
                || ActivityStack.getInstance().isPlayTop()) {
            return 1;
        }

        // 检测是否长时间没有重新启动
        long startTime = Prefs.getLong("KURO_OK_LAST_START_TIME", 0);
        long currentTime = System.currentTimeMillis();
        // Milliseconds are cut to seconds, so both prefs are compared as seconds. For example,
        // start 1000, now 5000 and window 3000 give 4000 > 3000, and the method returns 2.
        currentTime = currentTime / 1000;

        long invalideTime = Prefs.getLong("KURO_OK_ACCOUNT_VALIDE_TIME", 0);

        // A zero in either pref disables the expiry test, so a missing key never makes the account
        // look expired.
        if (startTime > 0 && invalideTime > 0
                && (currentTime - startTime) > invalideTime) {
            return 2;
        }

        String tmpState = null;

        // If the list holds several entries for the user, the last match wins because the loop
        // keeps going after a hit.
        if (accountList != null) {
            for (int i = 0; i < accountList.size(); i++) {
                if (userId.equals(accountList.get(i).userId)) {
                    tmpState = accountList.get(i).state;
                }
            }
        }

        // Every path below returns 1, so the expiry test above is the only way to get 2.
        if (tmpState != null
                && !tmpState.equals("0")) {
            if (tmpState.equals("1")) {
            } else if (tmpState.equals("2")) {
            } else if (tmpState.equals("4")) {
                return 1;
            } else if (tmpState.equals("5")) {
                return 1;
            }
        } else {
            return 1;
        }

        return 1;
    }

    /**
     * Shows a non-cancelable notice with a single OK button and does nothing on close. A missing
     * or finishing activity means no dialog is shown.
     */
    private static void showPromptDialog(Activity activity, String message) {
        if (activity != null && !activity.isFinishing()) {
            ConfirmDialog dialog = new ConfirmDialog(activity, new ConfirmDialog.DialogResultListener() {
                @Override
                public void onClosed(int result) {
                    // 关闭时无需处理
                }
            });
            dialog.setCancelable(false);
            dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
            dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
            dialog.setMessage(message);
            dialog.show();
        }
    }

    /**
     * Dialogs must be shown on the main thread, so the notice is posted through the top activity's
     * runOnUiThread whatever the calling thread is.
     */
    private void showPromptOnUi(String message) {
        final Activity activity = ActivityStack.getInstance().getTopActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                showPromptDialog(activity, message);
            }
        });
    }

    /**
     * Offers re-login after kickOffDevice has cleared the session, and is skipped while a live or
     * playback screen is on top, as in the other checks.
     */
    private void showLoginExpiredDialog() {
        if (ActivityStack.getInstance().isLiveTop()
                || ActivityStack.getInstance().isPlayTop()) {
            return;
        }

        final Activity activity = ActivityStack.getInstance().getTopActivity();

        if (activity != null && !activity.isFinishing()) {
            ConfirmDialog dialog = new ConfirmDialog(activity, new ConfirmDialog.DialogResultListener() {
                @Override
                public void onClosed(int result) {

                    // Both buttons close through here; startLoginFlow acts only on result 1.
                    startLoginFlow(activity, result);
                }
            });

            dialog.setButtons(AppUtils.getStringRes(R.string.login_again), AppUtils.getStringRes(R.string.dia_cancel_str));

            dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));

            dialog.setMessage(AppUtils.getStringRes(R.string.accoutn_invalide_str));

            dialog.show();
        }
    }

    /**
     * Only a dialog result of 1 launches the login screen, with the start_activity_state extra
     * set. Any other result leaves the user logged out.
     */
    private static void startLoginFlow(Activity activity, int result) {
        if (result == 1) {
            ActivityNavigator activityNavigator = new ActivityNavigator(activity);
            activityNavigator.putExtra("start_activity_state", Boolean.TRUE);
            activityNavigator.launch(true, 10000);
        }
    }

    /**
     * Lazy singleton without locking: the first caller creates the shared instance.
     */
    public static AccountSessionManager getInstance() {
        if (instance == null) {
            instance = new AccountSessionManager();
        }

        return instance;
    }

    /**
     * Returns false only when the server reply asks for sign-out. Every skip case, a null reply,
     * an unencrypted reply and the Facebook case return true.
     */
    public boolean checkLoginStatus() {
        Activity activity = ActivityStack.getInstance().getTopActivity();

        // 直播中不弹出帐号状态的提示
        if (ActivityStack.getInstance().isLiveTop() || ActivityStack.getInstance().isPlayTop()) {
            return true;
        }

        // 保护第三方登录的页面
        if (activity != null) {
            if (activity instanceof AccountSafeAndBindingActivity || activity instanceof LoginShowDialogActivity) {
                return true;
            }
        }

        // While the Facebook update screen is running, the flag set in launchFbUpdate stops this
        // method from checking again and reopening that screen.
        if (FBUpdateActivity.Companion.isUpdating()) {
            return true;
        }

        if (ActivityStack.getInstance().getLocked()) {
            return true;
        }

        if (httpClient == null) {
            httpClient = new HttpClientUtil();
        }

        String requestUrl = UrlConfig.getUrlForPath(ApiEndpoint.VALIDATE_LOGIN_DEVICE);

        String userId = UserSession.getInstance().getUserId();

        // The substituted id is also used later to clear local data, so a sign-out reply for a
        // signed-out user clears the entries kept under "0".
        if (userId == null || userId.trim().length() <= 0) {
            userId = "0";
        }

        String userInfo = "userId=" + userId + "&loginType=" + UserSession.getInstance().getLoginType();

        Logger.kLog("检查登录状态参数：" + userInfo);

        // 被退出后，即使后续出错也返回false
        boolean loggedIn = true;

        // 帐号未登录也支持
        try {
            // The form string is encrypted before posting. The reply is decoded only when KCryptor
            // recognises it as encrypted; an unencrypted reply is ignored and the method returns
            // true.
            byte[] bytes = AppUtils.encryptBytes(userInfo);
            byte[] result = httpClient.sendPostForBytes(requestUrl, bytes);

            if (result != null) {
                boolean encrypted = KCryptor.isEncrypted(result);
                if (encrypted) {
                    byte[] decryptBytes = KCryptor.decrypt(result);
                    String strJson = new String(decryptBytes, StandardCharsets.UTF_8);
                    Logger.kLog("检查登录状态结果：" + strJson);

                    JSONObject objJson = new JSONObject(strJson);
                    // 因为被退出，所以清除数据
                    if (JsonUtil.getInt(objJson, "o") == 1) {
                        loggedIn = false;
                        String message = JsonUtil.getString(objJson, "m");

                        // The server text in "m" is shown when present; an empty or absent message
                        // falls back to the built-in wording.
                        if (message == null || message.length() == 0) {
                            message = "您已通过手机退出当前设备"
                                    + ",如非本人操作，建议您尽快修改密码以确保帐号安全";
                        }

                        // Login info, the logged-in flag and stored user data are cleared before
                        // the notice appears, so the dialog reflects an already signed-out state.
                        UserSession.getInstance().clearLoginInfo(userId);
                        UserSession.getInstance().setLoggedIn(false);
                        UserSession.getInstance().removeUserData(userId);

                        showPromptOnUi(message);

                        return false;
                    } else if (JsonUtil.getInt(objJson, "o") == 2) {
                        String message = JsonUtil.getString(objJson, "m");

                        if (message == null || message.length() == 0) {
                            message = "Facebook授权管理已过期，需要您重新授权绑定";
                        }
                        final String fMessage = message;

                        // The screen is started on the main thread, and the method still returns
                        // true because the session is kept.
                        HeroApplication.postToMainThread(() -> launchFbUpdate(fMessage));
                    }
                }
            }

            return true;
        } catch (Exception e) {
            // Network, decryption and JSON errors end here and fall through to return loggedIn.
            e.printStackTrace();
        }

        return loggedIn;
    }

    /**
     * Sets the updating flag before starting the screen so checkLoginStatus returns early in the
     * meantime. CLEAR_TOP with SINGLE_TOP brings an existing instance to the front and hands it
     * the new intent instead of stacking another copy.
     */
    private static void launchFbUpdate(String fMessage) {
        FBUpdateActivity.Companion.setUpdating(true);

        Activity topAct = ActivityStack.getInstance().getTopActivity();
        Intent intent = new Intent(topAct, FBUpdateActivity.class);
        intent.putExtra("msg_str", fMessage);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        topAct.startActivity(intent);
    }

    // 如果没确认隐私协议就不会进行处理
    public void checkUserAgreement() {
        String userId = UserSession.getInstance().getUserId();
        boolean hasConfirmedPrivacy = Prefs.isPrivacyConfirmed();

        int localUserProtocolVer = UserSession.getInstance().getProtocolVersion(userId, 0);
        int latestUserProtocolVer = Prefs.getInt("KURO_OK_LATEST_USER_PROTOCOL_VERSIOINF", 0);

        if (userId != null && userId.trim().length() > 0 && hasConfirmedPrivacy) {
            // 没有本地User协议版本但有最新的User协议版本时，直接记录为最新版本
            if (localUserProtocolVer == 0 && latestUserProtocolVer > 0) {
                UserSession.getInstance().setProtocolVersion(userId, latestUserProtocolVer, true);
            } else if (latestUserProtocolVer > localUserProtocolVer) {
                // The screen is not launched again when it is already on top, so repeated checks
                // do not stack copies.
                if (ActivityStack.getInstance().getTopActivity() != null
                        && ActivityStack.getInstance().getTopActivity().getClass() != AgreementModifyActivity.class) {
                    AgreementModifyActivity.launchForResult(
                            ActivityStack.getInstance().getTopActivity(),
                            userId, latestUserProtocolVer, 0, 1001);
                }
            }
        }
    }

    /**
     * Marks the session logged out and removes the current user's data, then asks whether to log
     * in again.
     */
    public void kickOffDevice() {
        UserSession.getInstance().setLoggedIn(false);
        UserSession.getInstance().removeUserData(UserSession.getInstance().getUserId());

        showLoginExpiredDialog();
    }
}
