/*
 * Shows and hides an animated panel for lead/guide singing that reads and writes state through the
 * GalnoTecManager helper. showWithSong stores the song id and plays the entrance animation. When
 * that animation ends, listeners are bound, this view becomes the helper's download callback and
 * the controls are refreshed. hide unregisters the callback, cancels any pending tip hide and
 * plays the exit animation. The shared `animating` flag blocks overlapping transitions, and the
 * download overlay driven by the callbacks blocks the exit button while it is visible.
 */
package app.carshop.dialog

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.bgmusic.DownloadCallback
import app.bgmusic.GalnoTecManager
import app.util.Logger
import app.util.MessageHelper
import app.util.Prefs
import com.app.hero.ui.R
import com.app.hero.ui.customview.kotlin.CircleProgressBar
import com.app.hero.ui.live.LiveMainActivity

/**
 * 伴唱/领唱控制视图
 */
class GalnoTecSettingsView(contentView: RelativeLayout, private val activity: LiveMainActivity) : DownloadCallback {
    private val rootLayout: RelativeLayout
    /**
     * Set when showWithSong or hide starts a transition and cleared in that animation's
     * onAnimationEnd; while it is set, both entry points and the exit button do nothing.
     */
    private var animating: Boolean = false
    private val volumeText: TextView
    private val switchText: TextView
    private val volumeSeekBar: SeekBar
    private var downloadLayout: ConstraintLayout
    private var downloadProgress: CircleProgressBar
    private var downloadProgressText: TextView
    private val exitButton: Button
    private val tipsText: TextView
    private val boardLayout: RelativeLayout
    private val downloadCloseButton: ImageView
    /**
     * Created only on the first-ever open, to hide the tip after a delay; it stays null otherwise,
     * hence the null checks before removing its callbacks.
     */
    private var handler: Handler? = null
    /**
     * Last id given to showWithSong; onCloseClicked passes it to cancelDownload, so it is empty
     * until the first showWithSong.
     */
    private var songId = ""

    /**
     * All state comes from the GalnoTecManager helper. The volume slider is disabled unless the
     * lead song is in use.
     */
    private fun refreshUi() {
        switchText.text = GalnoTecManager.getHelper().leadButtonText

        // One percent value drives both the slider position and its numeric label, so the two
        // always match after a refresh.
        val progress = GalnoTecManager.getHelper().leadVolumePercent
        volumeSeekBar.progress = progress
        volumeText.text = progress.toString()
        volumeSeekBar.isEnabled = GalnoTecManager.getHelper().isUsingLeadSong
    }

    /**
     * Only looks up child views; no listeners are attached until the entrance animation finishes,
     * so the panel does not react to input before then.
     */
    init {
        rootLayout = contentView
        volumeText = contentView.findViewById(R.id.live_guide_sing_settings_volume_tv)
        switchText = contentView.findViewById(R.id.live_guide_sing_settings_switch)
        volumeSeekBar = contentView.findViewById(R.id.live_guide_sing_settings_seek_bar)
        downloadLayout = contentView.findViewById(R.id.live_guide_sing_settings_download_progress_layout)
        downloadProgress = contentView.findViewById(R.id.live_guide_sing_settings_download_progress)
        downloadProgressText = contentView.findViewById(R.id.live_guide_sing_settings_download_progress_tv)
        exitButton = contentView.findViewById(R.id.live_guide_sing_settings_exit)
        tipsText = contentView.findViewById(R.id.live_lead_sing_settings_tips)
        boardLayout = contentView.findViewById(R.id.live_guide_sing_settings_board_layout)
        downloadCloseButton = contentView.findViewById(R.id.live_guide_sing_settings_download_progress_close)
    }

    // 隐藏动画
    private fun playHideAnimation() {
        // Only the root animation has a listener: its end sets the panel GONE and clears
        // `animating`, and the board animation is not awaited.
        val exitAnim = AnimationUtils.loadAnimation(activity, R.anim.lead_sing_bg_out)
        exitAnim.setAnimationListener(object :
            Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                rootLayout.visibility = View.GONE
                animating = false
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        val boardOut = AnimationUtils.loadAnimation(activity, R.anim.lead_sing_board_out)
        // fillAfter keeps the board at the end state of its exit animation instead of snapping
        // back while the root is still fading.
        boardOut.fillAfter = true
        // Clearing first cancels an animation still attached to the view before the new one
        // starts.
        boardLayout.clearAnimation()
        boardLayout.startAnimation(boardOut)
        rootLayout.clearAnimation()
        rootLayout.startAnimation(exitAnim)
    }

    // 隐藏下载进度了
    private fun hideDownloadLayout() {
        // Called from hide, onSuccess, onError and onCancel.
        if (downloadLayout.visibility != View.GONE) {
            downloadLayout.visibility = View.GONE
        }
    }

    /**
     * Runs after every completed show, and each set call replaces the previous listener rather
     * than adding another one.
     */
    private fun bindListeners() {
        volumeSeekBar.progress = GalnoTecManager.getHelper().leadVolumePercent
        volumeSeekBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // fromUser is not checked, so programmatic changes such as those from refreshUi also
            // write the value back to leadVolume.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                volumeText.text = progress.toString()
                GalnoTecManager.getHelper().leadVolume = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // DO NOTHING
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // DO NOTHING
            }
        })

        refreshUi()
        switchText.setOnClickListener {
            onSwitchClicked(it)
        }

        // The download overlay starts hidden on each show; only onProgress makes it visible.
        downloadLayout.visibility = View.GONE
        exitButton.setOnClickListener {
            onExitClicked(it)
        }
        downloadCloseButton.setOnClickListener {
            onCloseClicked(it)
        }
    }

    private fun onSwitchClicked(view: View?) {
        // The UI is refreshed only when toggleGalnoTec returns true.
        if (GalnoTecManager.getHelper().toggleGalnoTec()) {
            refreshUi()
        }
        // Any tap on the switch also dismisses the first-open tip early and cancels its pending
        // hide.
        if (tipsText.visibility == View.VISIBLE) {
            if (handler != null) {
                handler!!.removeCallbacksAndMessages(null)
            }
            tipsText.visibility = View.GONE
        }
    }

    // 下载进度框未显示时才隐藏面板
    private fun onExitClicked(view: View?) {
        Logger.kLog("clickedExitBtn() v:" + downloadLayout.visibility)
        // Exit is ignored while the download overlay is visible or a transition is running.
        if (downloadLayout.visibility != View.VISIBLE && !animating) {
            hide()
        }
    }

    // 点击了关闭下载的回调
    private fun onCloseClicked(view: View?) {
        GalnoTecManager.getHelper().cancelDownload(songId)
    }

    // 展示动画
    private fun playShowAnimation() {
        val enterAnim = AnimationUtils.loadAnimation(activity, R.anim.lead_sing_bg_in)
        // Both animations fill after, so the panel stays at its shown end state.
        enterAnim.fillAfter = true
        val boardIn = AnimationUtils.loadAnimation(activity, R.anim.lead_sing_board_in)
        boardIn.fillAfter = true
        enterAnim.setAnimationListener(object :
            Animation.AnimationListener {
            // The root becomes visible and the board starts only when the root animation actually
            // begins, so both move together.
            override fun onAnimationStart(animation: Animation) {
                rootLayout.visibility = View.VISIBLE
                boardLayout.startAnimation(boardIn)
            }

            override fun onAnimationEnd(animation: Animation) {
                onShowFinished()
                animating = false
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        boardLayout.clearAnimation()
        rootLayout.clearAnimation()
        rootLayout.startAnimation(enterAnim)
    }

    // 弹出动画完成
    private fun onShowFinished() {
        bindListeners()
        // The callback is registered only here, so download events that arrive during the entrance
        // animation are not delivered to this view.
        GalnoTecManager.getHelper().callback = this
            refreshUi()

        // 首次打开面板时提示
        if (!Prefs.getBoolean("galnoTecSettingTips", false)) {
            Prefs.putBoolean("galnoTecSettingTips", true)
            tipsText.visibility = View.VISIBLE
            handler = Handler(Looper.getMainLooper())
            handler!!.postDelayed({ hideTips() }, 5000L)
        }
    }

    // 隐藏提示
    private fun hideTips() {
        tipsText.visibility = View.GONE
    }

    override fun onStart() {
        // Dismisses the activity progress that onSuccess shows, then refreshes the switch state.
        Logger.kLog("onGalnoTecFileReady()")
        // 关闭进度弹窗
        activity.dismissProgress()
        // 刷新切换按钮状态
        refreshUi()
    }

    /**
     * After the download succeeds, the overlay gives way to the activity's progress dialog until
     * onStart dismisses it.
     */
    override fun onSuccess() {
        // 下载完成，关闭下载进度框
        hideDownloadLayout()
        // 开启进度弹窗
        activity.showProgress(null)
    }

    override fun onError(error: String) {
        // 下载失败，关闭下载进度框
        hideDownloadLayout()
        MessageHelper.showFailToast(error)
    }

    override fun onCancel() {
        // 下载取消，关闭下载进度框
        downloadProgress.updateProgress(0)
        downloadProgressText.text = "0"
        hideDownloadLayout()
        refreshUi()
    }

    /**
     * The first progress event makes the overlay visible, which in turn blocks the exit button.
     */
    override fun onProgress(progress: Int) {
        // 下载进度
        downloadProgress.updateProgress(progress)
        downloadProgressText.text = progress.toString()

        if (downloadLayout.visibility != View.VISIBLE) {
            downloadLayout.visibility = View.VISIBLE
        }
    }

    // 隐藏
    fun hide() {
        // Runs only while the panel is visible and not animating. The callback is unbound before
        // the animation starts, so no download events reach a panel that is going away.
        if (rootLayout.visibility == View.VISIBLE && !animating) { // 正在显示
            animating = true

            if (handler != null) {  // 清除所有消息
                handler!!.removeCallbacksAndMessages(null)
            }

            GalnoTecManager.getHelper().callback = null // 解绑回调
            // 隐藏下载进度
            hideDownloadLayout()
            // 隐藏动画
            playHideAnimation()
        }
    }

    // 显示
    fun showWithSong(songId: String) {
        // The id is stored even when the panel is already showing or animating, so a later cancel
        // targets the newest id.
        this.songId = songId
        if (rootLayout.visibility != View.VISIBLE && !animating) { // 没有在显示
            animating = true
            // 显示动画
            playShowAnimation()
        }
    }

    /**
     * True from the start of the entrance animation through the whole exit animation, because GONE
     * is set only when the exit animation ends.
     */
    val isShowing: Boolean
        get() = rootLayout.visibility == View.VISIBLE
}
