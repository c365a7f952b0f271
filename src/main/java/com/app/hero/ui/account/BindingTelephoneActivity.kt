/*
 * Drives the phone-binding screen. onCreate reads the launch extras and wires three views to
 * onClick, which either opens the country picker or starts one of two server requests. requestCode
 * and submitBinding check the fields, then pass a request lambda to runTask, which runs it off the
 * main thread and turns its outcome into a Message with what set to MSG_FAILED, MSG_CODE_SENT or
 * MSG_BOUND for handleResult. The areaCode field is shared state: a country pick rewrites it, and
 * both requests read it when they are built.
 */
package com.app.hero.ui.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.api.AccountService
import app.api.NotificationCenter
import app.async.WeakAsyncTask
import app.callback.Action
import app.callback.AsyncDoneCallback
import app.callback.TaskCallback
import app.chorus.download.UserSession
import app.util.MessageHelper
import com.app.hero.ui.R
import com.app.hero.ui.context.SwipeBackActivity
import model.ServerInfo

/**
 * Binds a phone number to the signed-in account with an SMS code. Extras: "viewType" 0 binds after a
 * login (then opens "jumpIntent" if given), 1 changes the bound number ("phoneNum"/"areaCode" prefill);
 * "isShowPwd" other than 0 also asks for a password. Success saves the number in the signed-in
 * user's profile (which the security page reads) and posts "account_phone_changed_2" with
 * Pair(area code, phone).
 */
class BindingTelephoneActivity : SwipeBackActivity(), View.OnClickListener {
    private lateinit var phoneEdit: EditText
    private lateinit var codeEdit: EditText
    private lateinit var pwdEdit: EditText
    private lateinit var areaCodeText: TextView
    /**
     * One AccountService instance builds and parses both requests for as long as the screen lives.
     */
    private val service = AccountService()
    /**
     * Used when no non-empty "areaCode" extra arrives and no country has been picked. It is kept
     * without "+", which is added only for display.
     */
    private var areaCode = "86"
    /**
     * Read once from "isShowPwd". Any nonzero value both shows the password field and makes
     * submitBinding check it and send it.
     */
    private var showPwd = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.binding_telephone_layout)
        showPwd = intent.getIntExtra("isShowPwd", 0)
        val viewType = intent.getIntExtra("viewType", 0)

        findViewById<TextView>(R.id.titleTV).text = if (viewType == 1) "更换手机号" else "手机号绑定"
        findViewById<View>(R.id.topLeftLayout).setOnClickListener { finish() }
        phoneEdit = findViewById(R.id.phone_et)
        codeEdit = findViewById(R.id.verify_code_et)
        pwdEdit = findViewById(R.id.bind_pwd_et)
        areaCodeText = findViewById(R.id.areaCodeTv)
        // GONE rather than INVISIBLE, so the hidden field takes no space in the layout.
        pwdEdit.visibility = if (showPwd != 0) View.VISIBLE else View.GONE

        // An empty extra is ignored, so the label keeps "+86" instead of showing a bare "+".
        intent.getStringExtra("areaCode")?.let { if (it.isNotEmpty()) areaCode = it }
        areaCodeText.text = "+$areaCode"
        if (viewType == 1) {
            intent.getStringExtra("phoneNum")?.let { phoneEdit.setText(it) }
        }
        findViewById<View>(R.id.phone_area_code).setOnClickListener(this)
        findViewById<View>(R.id.get_verify_code_btn).setOnClickListener(this)
        findViewById<View>(R.id.bind_phone_btn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // 111 is the request code. onActivityResult matches it together with the picker's own
            // result code, which is also 111.
            R.id.phone_area_code -> startActivityForResult(Intent(this, CountryListActivity::class.java), 111)
            R.id.get_verify_code_btn -> requestCode()
            R.id.bind_phone_btn -> submitBinding()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The country list answers with result code 111 and the area code without "+".
        if (requestCode == 111 && resultCode == 111) {
            data?.getStringExtra("countryNameAndAreaNumber")?.let {
                areaCode = it
                areaCodeText.text = "+$it"
            }
        }
    }

    private fun requestCode() {
        val phone = phoneEdit.text.toString().trim()
        if (phone.isEmpty()) {
            MessageHelper.showWarningToast("请输入手机号码！")
            return
        }
        // parseNoticeMessage must give null for success, and the success Message carries no
        // payload. For example, area "86" and phone "123456" send "areaCode=86&phoneNum=123456".
        runTask(MSG_CODE_SENT) { service.parseNoticeMessage(service.sendVerifyCode("areaCode=$areaCode&phoneNum=$phone")) }
    }

    private fun submitBinding() {
        val phone = phoneEdit.text.toString().trim()
        val code = codeEdit.text.toString().trim()
        // Unlike phone and code, this is not trimmed, so spaces count against the password rule.
        val pwd = pwdEdit.text.toString()
        if (phone.isEmpty()) {
            MessageHelper.showWarningToast("请输入手机号码！")
            return
        }
        if (code.isEmpty()) {
            MessageHelper.showWarningToast("请输入验证码！")
            return
        }
        // Checked only when the field is shown. It needs 6 to 16 letters, digits or underscores,
        // so "abc12" (5 characters) or "abc 123" is refused.
        if (showPwd != 0 && !Regex("^[a-zA-Z0-9_]{6,16}$").matches(pwd)) {
            MessageHelper.showWarningToast("密码由6-16位字符组成")
            return
        }
        // With area "86", phone "123456" and code "0000", this builds
        // "areaCode=86&phoneNum=123456&code=0000". When the password field is shown, "&pwd=..." is
        // added.
        var params = "areaCode=$areaCode&phoneNum=$phone&code=$code"
        if (showPwd != 0) params += "&pwd=$pwd"
        // The area code is copied now, so the number saved on success matches the one sent, even
        // if another country is picked while the request runs.
        val boundArea = areaCode
        runTask(MSG_BOUND, Pair(boundArea, phone)) { service.parseResultMessage(service.bindPhoneNumber(params)) }
    }

    /** Runs [request] off the main thread under the progress dialog; it gives null on success, else the server's text. */
    private fun runTask(successWhat: Int, payload: Any? = null, request: () -> String?) {
        // Each callback works on the target it is handed, and onDone touches the screen only
        // through it.
        val builder = WeakAsyncTask.builder<BindingTelephoneActivity, Message>(this)
        builder.withPreExecute(object : TaskCallback<BindingTelephoneActivity> {
            override fun onPreExecute(target: BindingTelephoneActivity) {
                target.showProgress { builder.execute() }
            }
        }).withAsyncExec(object : Action<BindingTelephoneActivity, Message> {
            override fun execute(target: BindingTelephoneActivity): Message? {
                val msg = Message.obtain()
                // Starts as a failure, so any path that misses the success branch reports
                // MSG_FAILED.
                msg.what = MSG_FAILED
                try {
                    val error = request()
                    if (error == null) {
                        msg.what = successWhat
                        // For a binding this is Pair(area, phone); for a code request it is null.
                        msg.obj = payload
                    } else {
                        msg.obj = error
                    }
                } catch (e: Exception) {
                    // A thrown exception leaves what as MSG_FAILED with no text, so handleResult
                    // falls back to the generic network-error toast.
                    msg.obj = null
                }
                return msg
            }
        }).withCallback(object : AsyncDoneCallback<BindingTelephoneActivity, Message> {
            override fun onDone(target: BindingTelephoneActivity, result: Message?) {
                // If the screen is closing or already destroyed when the request returns, the
                // dialog and all result handling are skipped.
                if (target.isFinishing || target.destroyed) return
                target.dismissProgress()
                target.handleResult(result)
            }
        }).start()
    }

    private fun handleResult(msg: Message?) {
        // A null Message falls into the else branch, just like MSG_FAILED.
        when (msg?.what) {
            MSG_CODE_SENT -> MessageHelper.showSuccessToast("验证码已发送")
            MSG_BOUND -> {
                MessageHelper.showSuccessToast("绑定成功")
                val (boundArea, phone) = msg.obj as Pair<*, *>
                val session = UserSession.getInstance()
                // When no profile is cached for the signed-in user, a new one with only userId is
                // made, so the number is still saved.
                val info = session.getServerInfo(session.userId) ?: ServerInfo().apply { userId = session.userId }
                info.areaCode = boundArea as String
                info.phone = phone as String
                session.saveServerInfo(info)
                // The Pair built in submitBinding is posted unchanged, so listeners read the area
                // code as first and the phone as second.
                NotificationCenter.getInstance().postNotification("account_phone_changed_2", msg.obj)
                // The next screen is opened before finish(). Without the extra, the screen only
                // sets its result and closes.
                val next: Intent? = intent.getParcelableExtra("jumpIntent")
                if (next != null) startActivity(next)
                setResult(Activity.RESULT_OK)
                finish()
            }
            else -> MessageHelper.showFailToast(msg?.obj as? String ?: "网络异常，请稍后再试")
        }
    }

    companion object {
        /**
         * Values of Message.what that runTask sets and handleResult switches on.
         */
        private const val MSG_FAILED = 0
        private const val MSG_CODE_SENT = 1
        private const val MSG_BOUND = 2
    }
}
