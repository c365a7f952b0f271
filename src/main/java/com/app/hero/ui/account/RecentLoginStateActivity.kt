/*
 * Lists the accounts remembered by UserSession and lets the user switch to one of them or remove
 * it. On each resume, reloadAccounts runs refreshAccountList, which prunes and enriches the cached
 * list using the connection list. It then runs updateListView, which hands the list to
 * RecentLoginAdapter. obtainSwitchMessage and obtainRemoveMessage do the session and login work
 * and return a Message whose what field holds one of the msg constants. dispatchSwitchMessage
 * turns that code into a toast, a finish, or a login screen. obtainSwitchMessage reads
 * connectList, so it depends on refreshAccountList having filled it first.
 */
package com.app.hero.ui.account

import app.util.MessageHelper
import app.util.Logger
import app.util.AppUtils
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.login.ActivityNavigator
import app.login.RecentLoginAdapter
import com.app.hero.ui.R
import com.app.hero.ui.R.id as ViewIds
import com.app.hero.ui.context.ActivityStack
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.customview.BaseRecyclerView
import model.AccountInfo
import model.ServerInfo as AccountUserInfo
import exception.NetworkException
import app.api.AccountApi
import app.api.ChatManager
import app.api.GroupManager
import app.chorus.download.SystemMessageManager
import app.chorus.download.UserSession
import app.chat.ChatMsgStore
import app.live.LiveManager
import app.group.GroupInfo
import app.notify.MessageManager

/**
 * Handles clicks on the top-left and top-right bar layouts itself, in onClick.
 */
class RecentLoginStateActivity : SwipeBackActivity(), View.OnClickListener {
    private var accountListView: BaseRecyclerView? = null
    private var adapter: RecentLoginAdapter? = null
    /**
     * Toggled by the top-right layout and copied into the adapter and into the button label:
     * edit_over while editing, edit_info otherwise.
     */
    private var editMode = false

    /**
     * Holds what UserSession.accountList() returned; refreshAccountList may append the active
     * account to it and writes connection data into its entries in place.
     */
    private var accountList: ArrayList<AccountUserInfo>? = null
    /**
     * Upper bound enforced by refreshAccountList, which removes entries from the front of the list
     * beyond this count.
     */
    private val maxAccountCount = 5
    /**
     * Result codes carried in Message.what; obtainRemoveMessage yields msgSwitchAccount, and
     * dispatchSwitchMessage has no branch for that value, so it causes no action there.
     */
    private val msgSwitchAccount = 1
    private val msgLoginSuccess = 2
    private val msgSwitchFailed = 4
    private val msgShowLoginDialog = 7
    private val msgPhoneLogin = 8

    private var needSort = false
    /**
     * Not the session's active user: this is the userId of the connection entry with the greatest
     * lastUseTime, which updateListView passes to the adapter.
     */
    private var currentUserId: String? = null
    /**
     * Filled by refreshAccountList and searched by obtainSwitchMessage to find the stored type and
     * credentials for the chosen account.
     */
    private var connectList: ArrayList<AccountInfo>? = null

    /**
     * Assigned only on API 30 and above; dispatchSwitchMessage checks the same SDK condition
     * before launching, because reading it uninitialised would throw.
     */
    private lateinit var someActivityResultLauncher: ActivityResultLauncher<Intent>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recent_login_state_activity_layout)
        // Registration happens in onCreate, before the activity starts. A RESULT_OK coming back
        // from the phone login screen also closes this screen.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            someActivityResultLauncher = registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result: ActivityResult ->
                Logger.kLog("ActivityResult   " + result.resultCode)
                if (result.resultCode == RESULT_OK) {
                    finish()
                }
            }
        }
        needSort = true
        setSwipeBackEnable(true)
        // Builds the list and then the top bar, which needs the adapter to exist.
        initRecyclerView()
    }

    private fun reportCurrentAccount() {
        // Saves the push settings that belong to whatever user id UserSession currently reports.
        AppUtils.saveNotificationSettings(ChatManager().getUserPushSet(UserSession.current().currentUserId()))
    }

    private fun setEditMode(isEdit: Boolean) {
        // 设置是否编辑模式。
        findViewById<View>(ViewIds.topRightLayout).apply {
            visibility = View.VISIBLE
            setOnClickListener(this@RecentLoginStateActivity)
        }
        editMode = isEdit
        findViewById<TextView>(ViewIds.topRightTV).apply {
            visibility = View.VISIBLE
            if (editMode) {
                setText(R.string.edit_over)
            } else {
                setText(R.string.edit_info)
            }
        }
        // The adapter is null until initRecyclerView assigns it; initTopBar runs after that
        // assignment, so the first call already reaches the adapter.
        adapter?.setEditMode(editMode)
    }


    private fun initTopBar() {
        findViewById<TextView>(ViewIds.titleTV).setText(R.string.login_history)
        findViewById<View>(ViewIds.topLeftLayout).apply {
            visibility = View.VISIBLE
            setOnClickListener(this@RecentLoginStateActivity)
        }
        setEditMode(false)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, not just in onCreate, so the list reflects the session after
        // returning from any screen this one launched.
        reloadAccounts(false)
    }


    private fun refreshAccountList() {
        // 账号列表刷新。
        accountList = UserSession.current().accountList()

        // When no account is stored, skipExitAnim is set, the login page is opened, and this
        // screen finishes.
        if (accountList == null || accountList!!.isEmpty()) {
            skipExitAnim = true
            ActivityNavigator(this).openLoginPage(true)
            finish()
        }

        connectList = UserSession.current().connectList()
        var bChanged = false
        accountList?.let {
            if (it.size > 0) {
                // Entries with a null, empty or "0" userId are removed from the session. If any
                // were removed, the pass restarts through reloadAccounts(true) and returns, so the
                // steps below only see a list without such ids.
                for (d_ in it) {
                    Logger.kLog("Delete UserId   checkId   ${d_.userId}")
                    if (d_.userId.isNullOrEmpty() || d_.userId == "0") {
                        UserSession.current().removeAccount(d_.userId)
                        bChanged = true
                    }
                }
                if (bChanged) {
                    reloadAccounts(true)
                    return
                }
            }
        }

        accountList?.let {
            // Pruning, merging and picking the latest connection all require both lists to be
            // non-empty.
            if (it.size > 0 && connectList != null && connectList!!.size > 0) {
                // 清理缓存列表中超出数量的账号。
                if (it.size > maxAccountCount) {
                    // Removes the oldest entries from the front of the list. Example: with 7
                    // accounts, indices 0 and 1 are removed, but an index holding the active user
                    // is kept, so the list can stay above the limit.
                    for (i in 0 until it.size - maxAccountCount) {
                        val d = it[i].userId
                        Logger.kLog("AccountManagerActivity   accList    (${d},${it[i].account})")
                        if (d != UserSession.current().currentUserId()) {
                            UserSession.current().removeAccount(d)
                            bChanged = true
                        }
                    }
                    if (bChanged) {
                        reloadAccounts(true)
                        return
                    }
                } else if (bChanged) {
                    reloadAccounts(true)
                    return
                } else {
                    // 检查账号列表中是否包含当前活跃账号。
                    var bContain = false
                    for (d in it) {
                        if (d.userId == UserSession.current().currentUserId()) {
                            bContain = true
                            break
                        }
                    }
                    // A missing active user is appended only when both a connection and a stored
                    // account exist for it; otherwise the session is marked as logging out.
                    if (!bContain) {
                        val d_ = UserSession.current().findAccount(UserSession.current().currentUserId())
                        if (UserSession.current().findConnection(UserSession.current().currentUserId()) != null && d_ != null) {
                            it.add(d_)
                        } else {
                            UserSession.current().setLoggingOut(true)
                        }
                    }
                }
                // 从连接列表中查询对应账号的信息（电话号码、用户类型、区域码、昵称） 保证显示正确。
                for (d_ in it) {
                    // Matches each account to a connection by userId and copies the connection's
                    // accountType. The phone is copied only when that type is not "0". nickName
                    // and areaCode overwrite the account's values only when non-null.
                    val id = d_.userId
                    for (a_ in connectList!!) {
                        if (id != null && id == a_.userId) {
                            d_.accountType = a_.accountType
                            if ("0" != d_.accountType) {
                                d_.phone = a_.account
                            }
                            a_.nickName?.let { d_.nickName = a_.nickName }
                            a_.areaCode?.let { d_.areaCode = a_.areaCode }
                            break
                        }
                    }
                }
                // 查询最近登录的账号。
                connectList?.let {
                    // lastUseTime values are compared as strings, lexicographically. A null counts
                    // as empty and never wins, and on a tie the earlier entry is kept.
                    var lastLoginTime = ""
                    for (a_ in it) {
                        if ((a_.lastUseTime ?: "") > lastLoginTime) {
                            lastLoginTime = a_.lastUseTime ?: ""
                            currentUserId = a_.userId
                        }
                    }
                }
            }
        }
        // With nothing to show, edit mode is switched off so the label returns to edit_info.
        if (accountList == null || accountList!!.size == 0) {
            setEditMode(false)
        }
    }


    private fun updateListView() {
        // 更新UI界面。
        Logger.kLog("RecentLoginStateActivity  accList   ${accountList == null}      count   ${accountList?.size}")
        // The current id is set before the list so the adapter has it when the new rows are bound.
        adapter?.setCurrentUserId(currentUserId)
        adapter?.setUserList(accountList)
    }

    private fun initRecyclerView() {
        val manager = LinearLayoutManager(this@RecentLoginStateActivity)
        manager.orientation = LinearLayoutManager.VERTICAL
        accountListView = findViewById(ViewIds.recent_account_list)
        accountListView?.layoutManager = manager
        accountListView?.adapter = RecentLoginAdapter(this@RecentLoginStateActivity, this@RecentLoginStateActivity)
        adapter = accountListView?.adapter as? RecentLoginAdapter
        // This listener never intercepts, so touches reach the item views unchanged.
        accountListView?.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent) = false
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
        // Runs last because setEditMode pushes the mode into the adapter, which has been assigned
        // by this point.
        initTopBar()
    }

    private fun finishSwitchAccount(loginUserId: String) {
        // Points per-user services at loginUserId: it uploads client info, reports push settings,
        // re-initialises the message store for that user, reconnects messaging, sets the live
        // user, and then sets the session's current id.
        AppUtils.uploadClientInfo(loginUserId)
        reportCurrentAccount()

        ChatMsgStore.getInstance().init(loginUserId)
        MessageManager.getInstance().reconnect()
        LiveManager.getInstance().userId = loginUserId

        UserSession.current().setCurrentUserId(loginUserId)

        // Reapplies the system-message default URL through updateUrl.
        SystemMessageManager.get().defaultUrl.also {
            SystemMessageManager.get().updateUrl(it)
        }
    }

    @Throws(NetworkException::class)
    private fun performAccountLogin(
        account: String,
        password: String,
        accountModeManager: AccountApi,
        isPhoneLogin: Boolean,
        areaCode: String
    ): Int {
        // Returns 0 on success and 1 on failure, and throws NetworkException when the server sends
        // status "0" with 2 to 4 fields. Example: "0|u1|a|b|42" saves account u1 with token 42 and
        // returns 0; "2|x" returns 1.
        var bSuccess = 0
        Logger.kLog("======================>切换账号 传输账号 $account   ***  $isPhoneLogin $areaCode")
        // isPhoneLogin only changes the third argument: the area code is appended after "3|",
        // while a non-phone login sends "1".
        val resultMap = if (isPhoneLogin) {
            accountModeManager.talentLogin(account, password, "3|$areaCode", 1)
        } else {
            accountModeManager.talentLogin(account, password, "1", 1)
        }
        // A null or empty result counts as failure before any session state is touched.
        if (resultMap == null || resultMap.isEmpty()) {
            return 1
        }
        val desTemp = (resultMap[0] as String?).orEmpty()
        if (desTemp.isNotEmpty()) {
            // Splits on a literal pipe and drops trailing empty fields. Example: "0|u1||" becomes
            // ["0","u1"], so the status-0 branch below throws NetworkException("u1").
            var desList = desTemp.split("\\|".toRegex()).dropLastWhile { splitList ->
                splitList.isEmpty()
            }.toTypedArray()
            if (desList.isNotEmpty() && desList[0] != null && desList[0].isNotEmpty()) {
                if ("0" == desList[0]) {
                    // A status of "0" with at least five fields counts as success: field 1 is the
                    // user id and field 4 the login token. A non-numeric token makes toInt throw,
                    // and callers turn that into msgSwitchFailed.
                    if (desList.size >= 5) {
                        val serviceId = desList[1]
                        val appKey = desList[4]
                        // A blank token leaves the session untouched, yet the method still returns
                        // 0.
                        if (appKey.trim { it <= ' ' }.isNotEmpty()) {
                            UserSession.current().saveAccount(serviceId, appKey.toInt(), 0)
                        }
                    } else {
                        if (desList.size >= 2) {
                            throw NetworkException(desList[1])
                        }
                        bSuccess = 1
                    }
                } else {
                    bSuccess = 1
                }
            } else {
                bSuccess = 1
            }
        } else {
            bSuccess = 1
        }
        // The group list in the second slot is saved whatever the status was. Items that are not
        // GroupInfo become null entries, so positions are preserved.
        if (resultMap.size >= 2) {
            (resultMap[1] as? ArrayList<*>)?.let { groupList ->
                val groupInfoList = ArrayList<GroupInfo?>()
                for (item in groupList) {
                    groupInfoList.add(item as? GroupInfo)
                }
                GroupManager.getInstance().saveLocalGroups(groupInfoList)
            }
        }
        return bSuccess
    }


    fun obtainRemoveMessage(userId: String?): Message {
        // Removing the active user clears the logging-out flag before the account is deleted.
        if (userId != null && userId == UserSession.current().currentUserId()) {
            UserSession.current().setLoggingOut(false)
        }
        UserSession.current().removeAccount(userId)
        return Message.obtain().also {
            it.what = msgSwitchAccount
        }
    }


    fun obtainSwitchMessage(acc: AccountUserInfo?): Message {
        // Both early exits report msgLoginSuccess, so dispatchSwitchMessage simply finishes the
        // screen without any switch taking place.
        if (destroyed || isFinishing) {
            // 界面已不活跃时不切换账号。
            return Message.obtain().also {
                it.what = msgLoginSuccess
            }
        }
        if (acc == null) {
            return Message.obtain().also {
                it.what = msgLoginSuccess
            }
        }

        val accountModeManager = AccountApi()
        var connectAccount: AccountInfo? = null
        // No break here, so if several connection entries share the userId, the last one wins.
        connectList?.let { it ->
            if (it.size > 0) {
                for (a_ in it) {
                    val id = acc.userId
                    if (id != null && id == a_.userId) {
                        connectAccount = a_
                    }
                }
            }
        }
        // 判断是否需要验证用户是否可用，用户类型是否改变也需要在这里判断。
        val message = Message.obtain()
        // An expired account is removed and a warning is shown on the UI thread. The login dialog
        // is then requested, with the connection entry attached as obj.
        if (UserSession.current().isAccountExpired(acc.userId)) {
            runOnUiThread {
                MessageHelper.showWarningDialog(this, "账号已过期，请重新登录")
            }
            UserSession.current().removeAccount(acc.userId)
            message.what = msgShowLoginDialog
            message.obj = connectAccount
            return message
        } else if (connectAccount != null) {
            val connectType = connectAccount!!.accountType
            // When validateLoginDevice returns true, the account is removed and the login dialog
            // is requested instead of switching.
            if (accountModeManager.validateLoginDevice(acc.userId, connectType)) {
                UserSession.current().removeAccount(acc.userId)
                message.what = msgShowLoginDialog
                message.obj = connectAccount
                return message
            }

            // Maps "0|ID" to "6" and "0|Email" to "4"; every other type passes through unchanged.
            // Any result still containing "0" skips re-login: messaging is logged out and the
            // switch happens locally.
            val sConnectType = if (connectType == "0|ID") {
                "6"
            } else if (connectType == "0|Email") {
                "4"
            } else {
                connectType
            }
            if (!sConnectType.contains("0")) {
                // For type "5", a quick-login-capable connection logs in again through
                // performAccountLogin with the phone flag and the stored area code. Otherwise
                // msgPhoneLogin is returned with the account, so the phone login screen opens.
                if ("5" == sConnectType) {
                    if (connectAccount!!.canQuickLogin()) {
                        UserSession.current().setLoggingOut(false)
                        MessageManager.getInstance().logout()
                        try {
                            val isLoginFail = performAccountLogin(connectAccount!!.account, "99999999", accountModeManager, true,connectAccount!!.areaCode)
                            if (isLoginFail != 0) {
                                message.what = msgSwitchFailed
                                return message
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            message.what = msgSwitchFailed
                            message.obj = e.message
                            return message
                        }
                    } else {
                        message.what = msgPhoneLogin
                        message.obj = acc
                        return message
                    }
                } else {
                    // When stored account or password is missing, the saved third-party tokens of
                    // acc are used. A null result is failure; on success the session's account
                    // type is updated to sConnectType. Failures here leave obj null, so the
                    // default failure text is shown.
                    if (connectAccount!!.account.isNullOrEmpty() ||
                        connectAccount!!.password.isNullOrEmpty()
                    ) {
                        UserSession.current().setLoggingOut(false)
                        MessageManager.getInstance().logout()
                        try {
                            val isLoginFail = accountModeManager.loginThirdParty(
                                sConnectType,
                                acc.userId,
                                acc.account,
                                acc.token,
                                acc.serverSecret,
                                acc.nickName,
                                acc.unionId,
                                acc.sessionKey,
                                1,
                                false
                            ) == null
                            if (isLoginFail) {
                                message.what = msgSwitchFailed
                                return message
                            } else {
                                UserSession.current().updateAccountType(acc.userId, sConnectType)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            message.what = msgSwitchFailed
                            return message
                        }
                    } else {
                        UserSession.current().setLoggingOut(false)
                        MessageManager.getInstance().logout()
                        try {
                            // Logs in again with the stored account and password, taking the
                            // non-phone path.
                            val isLoginFail = performAccountLogin(
                                connectAccount!!.account,
                                connectAccount!!.password, accountModeManager, false,
                                ""
                            )
                            if (isLoginFail != 0) {
                                message.what = msgSwitchFailed
                                return message
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            message.what = msgSwitchFailed
                            message.obj = e.message
                            return message
                        }
                    }
                }
            } else {
                UserSession.current().setLoggingOut(false)
                MessageManager.getInstance().logout()
            }
        } else {
            UserSession.current().setLoggingOut(false)
            MessageManager.getInstance().logout()
        }
        // Every path that reaches this point marks acc as active and re-points per-user services
        // before reporting success.
        UserSession.current().setActiveUser(acc.userId)
        finishSwitchAccount(acc.userId)
        return Message.obtain().also {
            it.what = msgLoginSuccess
        }
    }

    fun dispatchSwitchMessage(msg: Message?) {
        if (msg == null) return
        if (msg.what == msgLoginSuccess) {
            // 切换账号成功。
            MessageHelper.showSuccessToast("登录成功")
            finish()
        } else if (msg.what == msgSwitchFailed) {
            // 切换账号失败。
            MessageHelper.showFailToast((msg.obj as String?) ?: "切换账号失败！")
        } else if (msg.what == msgShowLoginDialog) {
            // 弹出登录对话框。
            if (ActivityStack.getInstance().getTopActivity().javaClass != LoginShowDialogActivity::class.java) {
                val intent = Intent(this, LoginShowDialogActivity::class.java)
                startActivity(intent)
            }
        } else if (msg.what == msgPhoneLogin) {
            // 电话号码登录。
            if (ActivityStack.getInstance()
                    .getTopActivity().javaClass != TePhoneNewLoginActivity::class.java
            ) {
                val acc = msg.obj as AccountUserInfo
                val intent = Intent(this, TePhoneNewLoginActivity::class.java).apply {
                    // The phone is prefilled only when the area code is null or "86" and the
                    // number has exactly 11 digits. return@let skips those three extras only;
                    // start_activity_state and requestCode are always added.
                    if (acc.areaCode == null || acc.areaCode == "86") {
                        acc.phone?.let {
                            if (it.length != 11) {
                                return@let
                            }
                            putExtra("phone", it)
                            putExtra("areaCode", "86")
                            putExtra("area", "中国大陆")
                        }
                    }
                    putExtra("start_activity_state", true)
                    putExtra("requestCode",200)
                }
                // On API 30 and above the result arrives through the launcher's callback; on older
                // versions it arrives through onActivityResult with request code 200.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    someActivityResultLauncher.launch(intent)
                } else {
                    startActivityForResult(intent, 200)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.kLog("requestCode     $requestCode           resultCode_OK       ${resultCode == RESULT_OK}       resultCode     $resultCode")
        // Mirrors the launcher callback for older API levels, and also shows the success toast.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            MessageHelper.showSuccessToast("登录成功")
            finish()
        }
    }

    fun reloadAccounts(needSort: Boolean) {
        // Besides onResume, refreshAccountList calls this again after removing accounts, so the
        // whole refresh restarts on fresh session data.
        this.needSort = needSort
        refreshAccountList()
        updateListView()
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                ViewIds.topLeftLayout -> {
                    finish()
                }
                ViewIds.topRightLayout -> {
                    // Toggles edit mode, which also flips the label and the adapter state.
                    setEditMode(!editMode)
                }
            }
        }
    }
}
