/*
 * Runs a WeChat sign-in in two background rounds. startWxLogin trades the app id and code for a
 * UserInfo, and handleLoginMessage passes a success on to startLoginFlow, which logs into the
 * server with that profile. Each round returns an android Message: codes 3/4 report the profile
 * fetch and 1/2 report the server login, and handleLoginMessage acts on that code when the task is
 * done. The fields headIcon and userId carry state from the background login to navigation and
 * post-login work, and startWxLogin resets them, so a new login has to begin there.
 */
package app.login

import android.app.Activity
import android.content.Intent
import android.os.Message
import model.AccountInfo
import model.ServerInfo
import app.api.AccountApi
import app.api.ChatManager
import app.async.WeakAsyncTask
import app.callback.Action
import app.callback.AsyncDoneCallback
import app.callback.TaskCallback
import app.bind.BindUploader
import app.chat.ChatMsgStore
import app.chorus.download.SystemMessageManager
import app.chorus.download.UserSession
import app.dialog.ConfirmDialog
import app.live.LiveManager
import app.model.BindRequest
import model.UserInfo
import app.notify.MessageManager
import app.util.AppUtils
import app.util.DataCache
import app.util.Logger
import app.util.MessageHelper
import app.util.StorageUtil
import app.util.getNullValue
import com.app.hero.ui.R
import com.app.hero.ui.account.BindingTelephoneActivity
import com.app.hero.ui.account.LoginShowDialogActivity
import com.app.hero.ui.account.RecentLoginStateActivity
import com.app.hero.ui.account.kt.RegisteredAddUserInfoActivity
import com.app.hero.ui.context.ActivityStack
import com.app.hero.ui.context.BaseActivity
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.live.LiveMainActivity
import com.app.hero.ui.market.GiftActivity
import com.app.hero.ui.page.live.LiveActivity

/**
 * 微信登录结果接收后的网络请求与登录处理，负责：
 *   - getWechatUserInfo()：用微信 code 换取用户信息
 *   - loginThirdParty()：用微信信息登录服务器
 *   - saveAccount / processLoginInfo / finishLogin / reportLoginUser / showErrorDialog
 */
object WxLoginHelper {

    /**
     * Avatar URL later passed to RegisteredAddUserInfoActivity as "headerIcon". It is set only
     * when the login status is "1": first from the server profile, then replaced by the WeChat
     * headUrl when that one is non-empty.
     */
    private var headIcon: String? = getNullValue()

    // 第三方登录成功后赋值
    private var userId: String = ""

    /** 返回 Message(success=3) 或 Message(failed=4) */
    private fun requestLogin(appId: String, code: String): Message {
        // Runs inside the async step of startWxLogin. The Message is recycled from the platform
        // pool and carries the outcome back to handleLoginMessage.
        val msg = Message.obtain()
        val accountApi = AccountApi()
        try {
            val userInfo = accountApi.getWechatUserInfo(appId, code)
            Logger.kLog("LoginShowDialogActivity     userInfo   " + userInfo.headUrl + "    msg   " + msg);
            // errCode 0 means the exchange worked and the whole UserInfo travels on. Any other
            // code sends only the WeChat error text, which becomes the toast.
            if (userInfo.errCode == 0) {
                msg.obj = userInfo
                msg.what = 3
            } else {
                msg.obj = userInfo.errMsg
                msg.what = 4
            }
        } catch (e: Exception) {
            // obj stays unset here, so handleLoginMessage falls back to its default toast text.
            msg.what = 4
        }
        return msg
    }

    /** 返回 Message(success=1) 或 Message(failed=2) */
    private fun processLoginInfo(type: String, info: UserInfo?): Message {
        val msg = Message.obtain()
        if (info != null) {
            // Placeholder only: every path inside this block sets 1 or 2. A null info leaves what
            // at 0, which handleLoginMessage does not handle, so nothing happens.
            msg.what = -1000
            try {
                val accountApi = AccountApi()
                // 微信性别值取反
                if (type == "3") {
                    // Any value other than "1" becomes "1", so "0" or "2" both turn into "1". The
                    // passed object is changed in place, so running this twice on the same info
                    // flips it back.
                    if ("1" == info.sex) {
                        info.sex = "0"
                    } else {
                        info.sex = "1"
                    }
                }

                accountApi.loginMode = info.loginMode

                val loginResult = accountApi.loginThirdParty(
                    type,
                    info.openId,
                    info.unionId,
                    info.sex,
                    info.city,
                    info.country,
                    info.province,
                    info.headUrl,
                    2,
                    false
                )
                // A null result or a null userInfo both end as what=2, which shows the auth-fail
                // dialog.
                if (loginResult != null) {
                    val currUserInfo = loginResult.userInfo
                    if (currUserInfo != null) {
                        userId = currUserInfo.userId
                        val userInfo = currUserInfo.serverInfo

                        //0：有绑定手机号   1：无绑定手机号
                        if ("0" == loginResult.status) {
                            // Status "0" runs the post-login steps right here, still in the
                            // background step and before saveAccount below stores the session.
                            onLoginSucceeded()
                        } else if ("1" == loginResult.status) {
                            // For status "1" the phone-binding screens will need an avatar. For
                            // WeChat (type "3"), the server profile's unionId is replaced with
                            // WeChat's, so saveAccount writes that value into the stored
                            // credential.
                            headIcon = userInfo.headUrl
                            if (type == "3") {
                                userInfo.unionId = info.unionId
                            }
                            val headUrl = info.headUrl
                            if (!headUrl.isNullOrEmpty()) {
                                headIcon = headUrl
                            }
                        }

                        Logger.kLog("WXLoginResDoHttpRequestManger  userInfo   " + userInfo.nickName)
                        val sessionId = UserSession.getInstance().sessionId
                        // The session flag is set to "1" only when the current session id equals
                        // the logged-in user's id and that session is not yet saved.
                        if (sessionId != null) {
                            val infoId = userInfo.userId
                            if (infoId != null && sessionId == infoId &&
                                !UserSession.getInstance().isSessionSaved(sessionId)
                            ) {
                                UserSession.getInstance().setSessionFlag(sessionId, "1")
                            }
                        }
                        UserSession.getInstance().recordLogin(userId, type)
                        // WeChat logins (type "3") are stored with account type "4"; any other
                        // type is stored unchanged.
                        val accountType = if (type == "3") "4" else type
                        saveAccount(userInfo, userInfo.account, null, accountType)
                        msg.what = 1
                        // The status string becomes obj and is read by navigateAfterLogin.
                        // Statuses other than "0" and "1" still give what=1 and follow the non-"1"
                        // path there.
                        msg.obj = loginResult.status
                    } else {
                        msg.what = 2
                    }
                } else {
                    msg.what = 2
                }
            } catch (e: Exception) {
                msg.what = 2
            }
        }
        return msg
    }

    /**
     * 登录流程收尾：按启动参数回传结果或跳转目标页，然后关闭当前页面。
     */
    private fun finishLogin(resultCode: Int) {
        // Works on whatever BaseActivity is on top; if the top activity is not one, nothing is
        // finished. The "start_activity_state" callback flag wins over "dst_activity_name".
        val loginActivity = ActivityStack.getInstance().topActivity as? BaseActivity ?: return
        val activityName = loginActivity.intent.getStringExtra("dst_activity_name")
        val isCallback = loginActivity.intent.getBooleanExtra(
            "start_activity_state", false
        )

        Logger.kLog("LoginShowDialogActivity   did    finishLogin     需要回调    " + isCallback + "    活动名称     " +activityName)

        if (isCallback) {
            loginActivity.setResult(resultCode, Intent())
            if (!loginActivity.destroyed) {
                loginActivity.finish()
            }
        } else if (activityName != null && activityName.trim { it <= ' ' }.isNotEmpty()) {
            try {
                if (activityName.equals(GiftActivity::class.java.name)) {
                    val data = loginActivity.intent.getStringExtra("INTENT_KEY_DATA")
                    GiftActivity.launch(loginActivity, data, null)
                } else {
                    val param = Intent(loginActivity, Class.forName(activityName))
                    loginActivity.startActivity(param)
                }
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }
            if (!loginActivity.destroyed) {
                loginActivity.finish()
            }
        } else {
            if (!loginActivity.destroyed) {
                loginActivity.finish()
            }
        }
    }

    private fun reportLoginUser() {
        // Fetches the push settings for the current session id and stores them through AppUtils.
        // It is called in sequence from onLoginSucceeded, so it runs in the background step.
        AppUtils.saveNotificationSettings(ChatManager().getUserPushSet(UserSession.getInstance().sessionId))
    }

    @JvmStatic
    fun startWxLogin(appId: String, code: String) {
        // Clears state left by an earlier attempt before the async work reads or writes it.
        headIcon = getNullValue()
        userId = ""
        Logger.kLog("WXLoginResDoHttpRequestManger     appId   " + appId);
        WeakAsyncTask
            .runAsync<WxLoginHelper, Message>(this)
            .withPreExecute(object : TaskCallback<WxLoginHelper> {
                override fun onPreExecute(target: WxLoginHelper) {
                    val currentActivity: BaseActivity =
                        ActivityStack.getInstance().topActivity as? BaseActivity ?: return
                    Logger.kLog("currentActivity      " + currentActivity.javaClass.toString() + "   ");
                    // requestCode 200 on the top activity's intent is what later picks the
                    // phone-binding path in navigateAfterLogin. If the top is not a BaseActivity,
                    // the extra is not written.
                    currentActivity.intent.putExtra("requestCode", 200)
                }
            })
            .withAsyncExec(object : Action<WxLoginHelper, Message> {
                override fun execute(target: WxLoginHelper): Message? {
                    return requestLogin(appId, code)
                }
            })
            .withCallback(object : AsyncDoneCallback<WxLoginHelper, Message> {
                override fun onDone(target: WxLoginHelper, result: Message?) {
                    handleLoginMessage(result)
                }
            })
            .start()
    }

    private fun handleLoginMessage(msg: Message?) {
        if (msg == null) {
            return
        }
        when (msg.what) {
            3 -> {
                // Code 3 always carries the UserInfo set by requestLogin. It starts the server
                // login round as type "3".
                val qQAndFBLoginUserInfo = msg.obj as UserInfo
                Logger.kLog("WXLoginResDoHttpRequestManger       QQAndFBLoginUserInfo    " + qQAndFBLoginUserInfo)
                startLoginFlow("3", qQAndFBLoginUserInfo)
            }

            1 -> {
                // The message channel follows the signed-in user, as on the ID screen.
                SystemMessageManager.get().updateUrl(SystemMessageManager.get().defaultUrl)
                // processLoginInfo always puts the status String in obj for code 1; anything else
                // ends here without navigation.
                val loginState = msg.obj as? String ?: return
                navigateAfterLogin(loginState)
            }

            2 -> {
                showErrorDialog(AppUtils.getStringRes(R.string.acc_auth_fail))
            }
            4 -> {
                val errMsg = msg.obj as? String
                // A null or blank WeChat error falls back to the built-in failure text.
                val displayMsg = if (errMsg == null || errMsg.trim { it <= ' ' }.isEmpty()) "登录信息获取失败" else errMsg
                MessageHelper.showFailToast(displayMsg)
            }
        }
    }

    /**
     * 登录成功后的统一后处理：上传客户端信息 → 上报用户 → 清理用户消息 → 刷新未读数。
     */
    private fun onLoginSucceeded() {
        // Order matters: the client info, push settings and chat store all use the userId set by
        // processLoginInfo, and the unread count is refreshed last.
        AppUtils.uploadClientInfo(userId)
        reportLoginUser()
        ChatMsgStore.getInstance().init(userId)
        MessageManager.getInstance().fetchNewMsgCount()
    }

    private fun startLoginFlow(type: String, info: UserInfo) {
        WeakAsyncTask
            .runAsync<WxLoginHelper, Message>(this)
            .withPreExecute(object : TaskCallback<WxLoginHelper> {
                override fun onPreExecute(target: WxLoginHelper) {
                    val currentActivity: BaseActivity =
                        ActivityStack.getInstance().topActivity as? BaseActivity ?: return
                    currentActivity.intent.putExtra("requestCode", 200)
                }
            })
            .withAsyncExec(object : Action<WxLoginHelper, Message> {
                override fun execute(target: WxLoginHelper): Message? {
                    return processLoginInfo(type, info)
                }
            })
            .withCallback(object : AsyncDoneCallback<WxLoginHelper, Message> {
                override fun onDone(target: WxLoginHelper, result: Message?) {
                    handleLoginMessage(result)
                }
            })
            .start()
    }

    private fun navigateAfterLogin(loginState: String) {
        if ("1" == loginState) {
            // Status "1" (no bound phone) never runs onLoginSucceeded or finishLogin. It sends the
            // user on to the profile screens instead.
            val currentActivity = ActivityStack.getInstance().topActivity as? BaseActivity ?: return
            val requestCode = currentActivity.intent.getIntExtra("requestCode", -1)
            Logger.kLog("WXLoginResDoHttpRequestManger   requestCode    " + requestCode)
            // When the login began from startWxLogin or startLoginFlow (code 200), the
            // recent-login and login-dialog screens are closed. BindingTelephoneActivity then
            // opens with a nested "jumpIntent" for RegisteredAddUserInfoActivity to show next.
            // Without that code, the profile screen opens directly for result 101.
            if (requestCode == 200) {
                ActivityStack.getInstance().finishActivityByClass(RecentLoginStateActivity::class.java)
                ActivityStack.getInstance().finishActivityByClass(LoginShowDialogActivity::class.java)

                val jumpTelArg = Intent(currentActivity, BindingTelephoneActivity::class.java)
                jumpTelArg.putExtra("isShowPwd", 0)
                jumpTelArg.putExtra("viewType", 0)
                jumpTelArg.putExtra("requestCode", requestCode)

                val jumpInfoArg = Intent(currentActivity, RegisteredAddUserInfoActivity::class.java)
                if (headIcon != null && headIcon!!.isNotEmpty()) {
                    jumpInfoArg.putExtra("headerIcon", headIcon)
                }
                jumpInfoArg.putExtra("requestCode", requestCode)

                jumpTelArg.putExtra("jumpIntent", jumpInfoArg)
                currentActivity.startActivity(jumpTelArg)
            } else {
                val param = Intent(currentActivity, RegisteredAddUserInfoActivity::class.java)
                if (headIcon != null && headIcon!!.isNotEmpty()) {
                    param.putExtra("headerIcon", headIcon)
                }
                currentActivity.startActivityForResult(param, 101)
            }
        } else {
            // Any status other than "1" ends the login screen with RESULT_OK. Closing live screens
            // is posted to the main thread 50 ms later.
            finishLogin(Activity.RESULT_OK)
            HeroApplication.postToMainThreadDelayed(object : Runnable {
                override fun run() {
                    finishLiveActivities()
                }
            }, 50)
        }
    }

    /**
     * 关闭所有 Live 活动（LiveActivity、LiveMainActivity），离开房间。
     */
    private fun finishLiveActivities() {
        // Nothing happens unless a live screen is on top of the stack. Otherwise the room info, if
        // any, is re-attached with status 0 before the live activities are closed and the room is
        // left.
        if (ActivityStack.getInstance().isLiveTopInStack) {
            val info = LiveManager.getInstance().getRoomInfo2()
            if (info != null) {
                info.status = 0
                LiveManager.getInstance().attachRoom(info)
            }
            ActivityStack.getInstance().finishToClass(LiveActivity::class.java, false)
            ActivityStack.getInstance().finishToClass(LiveMainActivity::class.java, false)
            LiveManager.getInstance().leaveRoom()
        }
    }

    private fun saveAccount(
        userInfo: ServerInfo?,
        accountStr: String?,
        pwdStr: String?,
        accountType: String
    ) {
        // 清理数据缓存并保存凭证
        DataCache.getInstance().deleteFile(StorageUtil.getContext())
        if (userInfo != null) {
            UserSession.getInstance().saveUserInfo(userInfo)
            val accountInfo = AccountInfo()
            accountInfo.account = accountStr
            accountInfo.password = pwdStr
            accountInfo.type = accountType
            accountInfo.token = userInfo.token
            accountInfo.refreshToken = userInfo.refreshToken
            accountInfo.unionId = userInfo.unionId
            // The credential JSON holds the account, type, tokens and unionId, and is stored under
            // the server user id.
            val credential = accountInfo.toJson()
            UserSession.getInstance().saveAccountInfo(userInfo.userId, credential)

            // processLoginInfo passes null for the password, so calls from this file skip this
            // upload.
            if (accountStr != null && accountStr.trim { it <= ' ' }.isNotEmpty() && pwdStr != null && pwdStr.trim { it <= ' ' }.isNotEmpty()) {
                BindUploader().upload(
                    BindRequest(userInfo.userId, accountStr, pwdStr)
                )
            }
        }
    }

    private fun showErrorDialog(str: String?) {
        val activity = ActivityStack.getInstance().topActivity as? BaseActivity ?: return
        val confirmDialog = ConfirmDialog(activity, null)
        confirmDialog.setTitle(activity.resources.getString(R.string.dia_warm_prompt))
        // A null or blank message is replaced with the generic login-failure string.
        if (str != null && str.trim { it <= ' ' }.isNotEmpty()) {
            confirmDialog.setMessage(str)
        } else {
            confirmDialog.setMessage(AppUtils.getStringRes(R.string.login_fail))
        }
        confirmDialog.show()
    }
}
