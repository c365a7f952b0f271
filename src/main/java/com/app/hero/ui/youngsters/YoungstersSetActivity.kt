/*
 * Explains youngsters mode in a styled text block and routes its switch button to the password
 * screen. The mode state is read from Prefs once in onCreate and captured by the switch listener,
 * so the button label, the forgot-password link and the intent extra all follow that value. When
 * the mode is on, the intent carries step 2 and the forgot-password link opens
 * YoungstersForgetPwdActivity. When the mode is off, the link is hidden and no extra is sent.
 */
package com.app.hero.ui.youngsters

import app.util.Prefs
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.app.hero.ui.R
import com.app.hero.ui.context.SwipeBackActivity

class YoungstersSetActivity : SwipeBackActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youngsters_set)

        val activity = this
        findViewById<View>(R.id.topLeftLayout).setOnClickListener { onBackClick(activity, it) }
        (findViewById<View>(R.id.titleTV) as TextView).setText("青少年模式")
        val builder = ("为促进青少年健康成长，K歌达人特别推出\uF9BA青少\uF98E" +
                "模式，该模式下我们优先对核心功能做\uF9BA限制和优化，也将继续致\uF98A" +
                "于优化更多场景。\n\n在\u2ED8少年模式中，我们精选\uF9BA\u2F00批符合青" +
                "少年的内容呈现在首页，同时限制\uF9BA充值和使用K歌房等功能。\n\n" +
                "开启青少年模式后，系统将\u2F83动开始时间锁，\u2ED8少年默认限制使用" +
                "时段为每日早上6时至晚上22时，默认限制使\u2F64时长为每日40分钟，" +
                "单日使用时间超过将\u2F46无法继续使用。\n\n开启\u2ED8少\uF98E模式，需先设立独立密码，" +
                "如忘记密码可通过反馈重置密码")
        val text = SpannableString(builder)
        // Both highlighted phrases are found by exact text, so each must appear verbatim in the
        // string above; otherwise indexOf returns -1.
        val timeIndex = text.indexOf("每日早上6时至晚上22时")
        val durIndex = text.indexOf("每日40分钟")
        // Each span ends at its start plus the phrase length, with the end exclusive: the
        // time-range phrase is 12 characters and the duration phrase is 6.
        text.setSpan(ForegroundColorSpan(Color.parseColor("#FF9843")), timeIndex, timeIndex + 12,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        text.setSpan(ForegroundColorSpan(Color.parseColor("#FF9843")), durIndex, durIndex + 6,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        (findViewById<View>(R.id.content_txt) as TextView).setText(text)

        val switchBtn = findViewById<View>(R.id.swith_youngsters_btn)
        // Defaults to off when the key has never been written.
        val status = Prefs.getBoolean("YOUNGSTERS_MODE_STATUS", false)
        if (status) {
            (switchBtn as Button).setText("关闭青少年模式")
            findViewById<View>(R.id.youngsters_forgetPWD).setOnClickListener { onForgetPwdClick(activity, it) }
        } else {
            findViewById<View>(R.id.youngsters_forgetPWD).visibility = View.GONE
        }
        switchBtn.setOnClickListener { onSwitchClick(status, activity, it) }
    }

    private fun onBackClick(activity: YoungstersSetActivity, view: View) {
        activity.finish()
    }

    private fun onSwitchClick(status: Boolean, activity: YoungstersSetActivity, view: View) {
        if (status) {
            val intent = Intent(activity, YoungstersSetPwdActivity::class.java)
            intent.putExtra("step", 2)
            activity.startActivity(intent)
        } else {
            val intent = Intent(activity, YoungstersSetPwdActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private fun onForgetPwdClick(activity: YoungstersSetActivity, view: View) {
        val intent = Intent(activity, YoungstersForgetPwdActivity::class.java)
        activity.startActivity(intent)
    }
}
