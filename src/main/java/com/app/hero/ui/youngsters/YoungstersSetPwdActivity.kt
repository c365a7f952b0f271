/*
 * The "step" extra, read once in onCreate, picks both the text of the screen and the request sent.
 * submit calls the matching YoungstersApi method on a background thread and passes the reply to
 * onResult on the UI thread. Only a "0" reply changes anything: the stored mode flag and
 * YoungstersMode are then updated for that step, and the screen closes.
 */
package com.app.hero.ui.youngsters

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.songs.YoungstersApi
import app.songs.YoungstersMode
import app.util.MessageHelper
import app.util.Prefs
import com.app.hero.ui.R
import com.app.hero.ui.context.SwipeBackActivity

/**
 * The youngsters-mode password. Without a step it sets the password and turns the mode on; step 2
 * checks the password and turns the mode off; step 3 sets a new password after a phone reset.
 */
class YoungstersSetPwdActivity : SwipeBackActivity() {
    private var step = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youngsters_set_pwd)
        // Missing or unknown values fall to the else branches below, so they behave like step 0.
        step = intent.getIntExtra("step", 0)
        findViewById<View>(R.id.topLeftLayout).setOnClickListener { finish() }
        findViewById<TextView>(R.id.titleTV).text = if (step == 2) "关闭青少年模式" else "设置密码"
        findViewById<TextView>(R.id.youngsters_pwd_tip).text =
            if (step == 2) "请输入监护密码" else "请设置独立密码，用于关闭青少年模式"
        val pwdEdit = findViewById<EditText>(R.id.youngsters_pwd_edit)
        findViewById<View>(R.id.youngsters_pwd_confirm).setOnClickListener {
            val pwd = pwdEdit.text.toString().trim()
            if (pwd.isEmpty()) {
                MessageHelper.showFailToast("请输入密码")
            } else {
                submit(pwd)
            }
        }
    }

    private fun submit(pwd: String) {
        Thread {
            val api = YoungstersApi()
            val result = when (step) {
                2 -> api.verifyPassword(pwd)
                // The second argument tells a reset (1, step 3) apart from a first setting (0, the
                // default).
                3 -> api.setPassword(pwd, 1)
                else -> api.setPassword(pwd, 0)
            }
            runOnUiThread { onResult(result) }
        }.start()
    }

    private fun onResult(result: String?) {
        if (destroyed || isFinishing) return
        // Any reply other than "0", null included, keeps the screen open so the user can try
        // again; a null reply shows a fixed server-error text.
        if (result != "0") {
            MessageHelper.showFailToast(result ?: "服务器异常")
            return
        }
        val mode = YoungstersMode.getInstance()
        when (step) {
            2 -> {
                // The stored flag and YoungstersMode are changed together so they agree; step 3
                // changes neither and leaves the mode as it was.
                Prefs.putBoolean("YOUNGSTERS_MODE_STATUS", false)
                mode.stop()
                MessageHelper.showSuccessToast("青少年模式已关闭")
            }
            3 -> MessageHelper.showSuccessToast("密码已重置")
            else -> {
                // Reached only after the server accepted the new password, so the mode never turns
                // on without one.
                Prefs.putBoolean("YOUNGSTERS_MODE_STATUS", true)
                mode.reset()
                mode.startMonitoring()
                MessageHelper.showSuccessToast("青少年模式已开启")
            }
        }
        finish()
    }
}
