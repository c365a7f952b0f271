package teenmode

import android.app.Activity
import android.content.Intent
import app.dialog.ConfirmDialog
import com.app.hero.ui.youngsters.YoungstersSetActivity
import com.app.hero.ui.youngsters.YoungstersSetPwdActivity

/**
 * The youngsters-mode prompts: the daily time is used up, it is night (22:00 to 6:00), or the
 * server suggests turning the mode on. The first two stay until the guardian password is entered
 * on the password screen, which turns the mode off.
 */
class YoungstersDialog(private val activity: Activity) {

    fun showTimeUp() = showLocked("今日使用时长已达40分钟，输入监护密码后可继续使用")

    fun showNight() = showLocked("每日22时至次日6时为休息时间，输入监护密码后可继续使用")

    fun showTrip() {
        val dialog = ConfirmDialog(activity, null)
        dialog.setTitle("青少年模式")
        dialog.setMessage("为呵护未成年人健康成长，K歌达人推出青少年模式，开启后将限制使用时段与时长")
        dialog.setPositiveButton("去设置") { _ ->
            activity.startActivity(Intent(activity, YoungstersSetActivity::class.java))
        }
        dialog.show()
    }

    private fun showLocked(message: String) {
        val dialog = ConfirmDialog(activity, null)
        dialog.setCancelable(false)
        dialog.setTitle("青少年模式")
        dialog.setMessage(message)
        dialog.setPositiveButton("输入密码") { _ ->
            activity.startActivity(Intent(activity, YoungstersSetPwdActivity::class.java).putExtra("step", 2))
        }
        dialog.show()
    }
}
