/*
 * Sends the phone number and code from the reset screen to the server on a background thread. On
 * success it opens the password screen at step 3 and closes itself.
 */
package com.app.hero.ui.youngsters

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.songs.YoungstersApi
import app.util.MessageHelper
import com.app.hero.ui.R
import com.app.hero.ui.context.SwipeBackActivity

/**
 * A forgotten youngsters-mode password: the phone number and the code from feedback are checked,
 * then the password screen sets a new one (step 3).
 */
class YoungstersForgetPwdActivity : SwipeBackActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youngsters_forget_pwd)
        findViewById<View>(R.id.topLeftLayout).setOnClickListener { finish() }
        findViewById<TextView>(R.id.titleTV).text = "找回密码"
        val phoneEdit = findViewById<EditText>(R.id.youngsters_phone_edit)
        val codeEdit = findViewById<EditText>(R.id.youngsters_code_edit)
        findViewById<View>(R.id.youngsters_reset_confirm).setOnClickListener {
            val phone = phoneEdit.text.toString().trim()
            val code = codeEdit.text.toString().trim()
            // Both fields are trimmed first, so text of only spaces counts as empty and no request
            // is sent.
            if (phone.isEmpty() || code.isEmpty()) {
                MessageHelper.showFailToast("请输入手机号和验证码")
            } else {
                Thread {
                    val result = YoungstersApi().resetPasswordByPhone(phone, code)
                    // The reply is handed back to the UI thread, because onResult starts screens
                    // and shows toasts.
                    runOnUiThread { onResult(result) }
                }.start()
            }
        }
    }

    private fun onResult(result: String) {
        // The reply can arrive after the screen is gone; it is dropped then.
        if (destroyed || isFinishing) return
        // "0" means success and "5" a wrong code; any other reply is shown as the toast text
        // itself.
        when (result) {
            "0" -> {
                startActivity(Intent(this, YoungstersSetPwdActivity::class.java).putExtra("step", 3))
                finish()
            }
            "5" -> MessageHelper.showFailToast("验证码错误")
            else -> MessageHelper.showFailToast(result)
        }
    }
}
