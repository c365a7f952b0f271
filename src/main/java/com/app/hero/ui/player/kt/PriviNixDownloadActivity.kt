/*
 * Lets the user pick how to sing one song, downloads what that song needs, and then hands off to
 * PlayActivity. It holds either a Song (solo or chorus choice) or a ChorusItem2 (joining a
 * chorus), and the branches on priviNix and songInfo keep those two paths apart. onCreate reads
 * the intent and sets up the views. onStart refreshes the song details once on a coroutine and
 * then calls startSongLoad, which starts or skips the download. Downloader callbacks arrive on
 * other threads and move progress onto the UI thread, and onStop cancels any unfinished download,
 * so every return to the foreground starts loading again.
 */
package com.app.hero.ui.player.kt

import ad.AdController
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import chorus.ChorusItem
import chorus.ChorusItem2
import com.app.hero.ui.PlayActivity
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStack
import com.app.hero.ui.context.ScreenAdapter
import com.app.hero.ui.context.SwipeBackActivity
import app.dialog.ConfirmDialog
import app.chorus.download.ChorusDownloader
import app.chorus.download.DownloadManager
import app.chorus.download.SongActionListener
import app.chorus.download.SongActionListener2
import app.chorus.download.SongListManager
import elsavio.KtvSongApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.Song
import app.util.DialogManager
import util.Logger
import app.util.MessageHelper
import app.util.ResourceTextHelper
import java.io.Serializable

/**
 * Acts as the listener for both DownloadManager (Song callbacks) and ChorusDownloader (String id
 * callbacks). Each callback ignores ids that don't match the song held here.
 */
class PriviNixDownloadActivity : SwipeBackActivity(), View.OnClickListener, SongActionListener,
    SongActionListener2 {
    /**
     * Set when the intent carried a ChorusItem2. Its fields may be overwritten in onStart with the
     * stored record's values.
     */
    private var songInfo: ChorusItem2? = null
    /**
     * Set when the intent carried a Song. It is replaced with the freshly fetched Song in onStart.
     */
    private var priviNix: Song? = null

    /**
     * True means onStart goes straight to startSongLoad without looking up details. It starts true
     * for songType 3 and is set after the first successful lookup, so later onStart calls skip the
     * fetch.
     */
    private var needsSongRefresh = false

    private lateinit var songNameTv: TextView
    private lateinit var singerTv: TextView
    private lateinit var focusBg: ImageView
    private lateinit var singleDefLayout: LinearLayout
    private lateinit var singleFocusLayout: LinearLayout
    private lateinit var chorusDefLayout: LinearLayout
    private lateinit var chorusFocusLayout: LinearLayout
    private lateinit var singYTBLayout: LinearLayout
    private lateinit var modeTipsBg: ImageView
    private lateinit var modeTipsTv: TextView
    private lateinit var chorusTipsTv: TextView
    private lateinit var downloadProgress: ProgressBar
    private lateinit var progressTv: TextView
    private lateinit var modeOptionLayout: FrameLayout
    private lateinit var progressLayout: RelativeLayout
    /**
     * Gates both the play click and the cancellation in onStop. It is reset to false at the start
     * of each startSongLoad.
     */
    private var downloadDone = false
    /**
     * Set and cleared by the slide animation listener so that switchPlayMode ignores taps while
     * the focus background is moving.
     */
    private var animating = false
    private var slideRightAnim: Animation? = null
    private var slideLeftAnim: Animation? = null
    private var tipDialog: ConfirmDialog? = null
    /**
     * With the modulo in refreshModeTips, only entry 0 is ever chosen.
     */
    private val chorusTipList = arrayOf(
        "独乐乐不如众乐乐。演唱时选择自己的歌词演唱，未演唱部分留给参与合唱者演唱",
        "演唱结束后，分享到达人空间，可邀请其他达人参与合唱"
    )
    /**
     * Entry 0 is used in mode 3 when ads are enabled, and entry 1 for songType 5 when ads are
     * enabled.
     */
    private val singleTipList = arrayOf(
        "演唱结束后可以选择重录片段，哪里不好修哪里",
        "演唱时频繁插拔耳机，会影响录音效果"
    )
    private val singleTip: String = "佩戴耳机演唱，可享受完美的混响美音，同时更容易取得高分"
    private val chorusTipTemplate: String = "合唱是一门艺术，点击「开始合唱」参与userName演唱的《songName》一起创作属于你们的艺术吧~"
    /**
     * Fills the template and colours the nickname red and the rest black. Example: in the
     * template, "userName" starts at index 18, because the song name comes after it and its
     * replacement does not shift that index. For nickname "Ann", the spans are black 0..18, red
     * 18..21, and black from 21 to the end.
     */
    private fun buildChorusTip(chorusItem2: ChorusItem2): SpannableString {

        var mMsgString = chorusTipTemplate.replace("songName", chorusItem2.songName, true)
        val fromIndex = 0
        // The index is taken before the nickname is substituted, so it marks where the nickname
        // will begin in the final string.
        var atIndex = mMsgString.indexOf("userName", fromIndex, false)
        var lenth = chorusItem2.nickName.length
        mMsgString = mMsgString.replace("userName", chorusItem2.nickName, true)
        val singleTipppSpan = SpannableString(mMsgString)
        val blackColor = ForegroundColorSpan(Color.BLACK)
        val redColor = ForegroundColorSpan(Color.parseColor("#FD696B"))
        singleTipppSpan.setSpan(blackColor, 0, atIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        singleTipppSpan.setSpan(redColor, atIndex, atIndex + lenth, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        singleTipppSpan.setSpan(blackColor, atIndex + lenth, mMsgString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return singleTipppSpan
    }

    /**
     * Both launchers put the payload under "song" and a mode under "playMode". onCreate decides
     * the real mode itself, so the value passed here does not survive.
     */
    companion object Launcher {
        fun launchWithSongInfo(songInfo: ChorusItem2?, activity: Activity) {
            // A null item starts nothing and only shows a warning toast.
            if (songInfo != null) {
                val bundle = Bundle()
                bundle.putInt("playMode", 3)
                // Stored as Serializable so that onCreate can tell the two payload kinds apart
                // with an is-check.
                bundle.putSerializable("song", songInfo as Serializable)
                val intent = Intent()
                intent.setClass(activity, PriviNixDownloadActivity::class.java)
                intent.putExtras(bundle)
                activity.startActivity(intent)
            } else {
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_info_no_exit))
            }
        }

        /**
         * The same contract as launchWithSongInfo, for a Song.
         */
        fun launchWithMode(mode:Int,song: Song?, activity: Activity) {
            if (song != null) {
                val bundle = Bundle()
                bundle.putInt("playMode", mode)
                bundle.putSerializable("song", song)
                val intent = Intent()
                intent.setClass(activity, PriviNixDownloadActivity::class.java)
                intent.putExtras(bundle)
                activity.startActivity(intent)
            } else {
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_info_no_exit))
            }
        }
    }

    /**
     * Mode codes used here: 3 is solo, 6 is chorus started from a Song, and 7 is joining a
     * ChorusItem2 chorus.
     */
    private var playMode = 3
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = intent.extras
        if (bundle != null) {
            playMode = bundle.getInt("playMode")
            val song = bundle.getSerializable("song")
            if (song is Song) {
                priviNix = song
                // Type-3 songs skip the detail lookup in onStart, and startSongLoad treats them as
                // already downloaded.
                if (song.songType == 3) needsSongRefresh = true
                val videoId = song.videoId
                val mode = playMode
                val songType = song.songType
                val backupFlag = song.backupFlag
                val lrcType = song.lrcType
                Logger.kLog("ytb --->>> PriviNixDownloadActivity onCreate videoId:$videoId, mode:$mode,songType:$songType, isBackUpsSong:$backupFlag,lrcT:$lrcType,supportScore:${song.supportScore}")

            } else if (song is ChorusItem2) {
                songInfo = song
            }
        }
        setContentView(R.layout.privinix_download_layout)
        val backView = findViewById<LinearLayout>(R.id.privinix_download_back)
        backView.setOnClickListener(this)
        val topLayout = findViewById<View>(R.id.privinix_download_top_layout) as RelativeLayout
        val topParams = topLayout.layoutParams as ConstraintLayout.LayoutParams
        // Pushes the top bar below the status bar.
        topParams.topMargin = ScreenAdapter.getStatusBarHeight(this)
        topLayout.layoutParams = topParams
        modeOptionLayout = findViewById<View>(R.id.privinix_sing_model_option_layout) as FrameLayout
        songNameTv = findViewById<View>(R.id.privinix_download_song_name) as TextView
        singerTv = findViewById<View>(R.id.privinix_download_singer) as TextView
        focusBg = findViewById<View>(R.id.privinix_sing_model_f_bg) as ImageView
        singleDefLayout = findViewById<View>(R.id.privinix_single_default) as LinearLayout
        singleFocusLayout = findViewById<View>(R.id.privinix_single_focus) as LinearLayout
        chorusDefLayout = findViewById<View>(R.id.privinix_chorus_def) as LinearLayout
        chorusFocusLayout = findViewById<View>(R.id.privinix_chorus_focus) as LinearLayout
        singYTBLayout = findViewById<View>(R.id.privinix_single_ytb) as LinearLayout
        modeTipsBg = findViewById<View>(R.id.privinix_tips_bg) as ImageView
        modeTipsTv = findViewById<View>(R.id.privinix_tips_tv) as TextView
        chorusTipsTv = findViewById<View>(R.id.privinix_single_ytb_tv) as TextView
        progressLayout = findViewById<View>(R.id.privinix_download_progress_layout) as RelativeLayout
        downloadProgress = findViewById<View>(R.id.privinix_download_progress) as ProgressBar
        progressTv = findViewById<View>(R.id.privinix_download_progess_tv) as TextView
        // The progress label doubles as the play button once downloadDone is true.
        progressTv.setOnClickListener(this)

        // With no usable payload, the toast and exit are posted 100 ms later, and the method
        // returns before the mode and layout setup.
        if (priviNix == null&&songInfo==null) {
            Handler(Looper.getMainLooper()).postDelayed({
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.get_song_info_fail))
                exitActivity()
            },100)
            return
        }
        sessionReady = true

        // Whatever mode the intent carried is replaced here: 7 when a chorus item is present,
        // otherwise 3.
        playMode =if(songInfo!=null)7 else 3
        setupSongInfoLayout()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the API used by the lookup in onStart. That lookup checks destroyed before
        // calling it.
        songTaskManager.close()
        // Dismisses any error dialog still showing, so it does not outlive the activity.
        tipDialog?.dismiss()
        ActivityStack.getInstance().finishActivity(this@PriviNixDownloadActivity)
    }
    private var sessionReady = true

    /**
     * Called from onStart each time the activity becomes visible. It either marks the song as
     * ready or starts a download, and then shows the progress bar.
     */
    private fun startSongLoad() {
        downloadDone = false
        val song = priviNix
        if (song != null) {
            songNameTv.text = song.songName
            singerTv.text = song.singerName
            val manager = DownloadManager.getInstance()
            var guageP = 0
            // A song counts as ready if its file is downloaded, if it is type 3, or if it is type
            // 5 with its lyrics already stored.
            if (manager.isDownloaded(song.songId) || song.songType == 3 ||
                (song.songType == 5 && manager.hasDownloadedLrc(song.songId, song.lrcType))
            ) {
                // downloadState 3 is the finished state that onSongFinished also sets.
                song.downloadState = 3
                downloadDone = true
                guageP = 100
            } else {
                song.downloadState = 0
                // A file record is added only when the song is not already queued, so repeated
                // onStart calls do not add duplicates.
                if (!manager.isInQueue(song.songId)) {
                    manager.addFileRecord(song.fileName)
                }
                // The listener is registered before the download starts so that no early callback
                // is missed. onStop clears it again.
                manager.setListener(this)
                manager.startDownload(song)
            }
            // An already-finished song animates the bar up to 100. Otherwise the bar is set
            // directly to 0 with the download label.
            if (100 == guageP) {
                animateProgressTo(guageP)
            } else {
                updateProgress(guageP, downloadDone)
            }
            progressLayout.visibility = View.VISIBLE
        }
        val chorusItem2 = songInfo
        if (chorusItem2 != null) {
            songNameTv.text = chorusItem2.songName
            singerTv.text = chorusItem2.nickName
            var guageP = 0
            val downloader = ChorusDownloader.getInstance()
            val path = chorusItem2.savePath
            if (downloader.verifyDownloaded(chorusItem2.musicId)) {
                downloadDone = true
                guageP = 100
            } else {
                // The chorus download blocks, so it runs on a plain thread. Its UI effects are
                // posted back with runOnUiThread, and only while the activity is alive.
                Thread{
                    try {
                        val res = downloader.downloadFile(
                            chorusItem2.musicId, chorusItem2.fileUrl,
                            chorusItem2.lrcUrl, path, chorusItem2.format, chorusItem2.lrcType,
                            chorusItem2.headUrl, this@PriviNixDownloadActivity
                        )
                        // Result codes: 1 saves the song and refreshes the download list without
                        // touching the progress view, 5 and 6 show their own messages, and any
                        // other value shows the generic failure message.
                        if (res == 1) {
                            downloader.saveSong(chorusItem2.toChorusItem())
                            DownloadManager.getInstance().markDownloaded(chorusItem2.musicId)
                            DownloadManager.getInstance().refreshList()
                        }else if(res==5){
                            if (!destroyed && !isFinishing) {
                                this.runOnUiThread {
                                    showErrorDialog(ResourceTextHelper.getStringRes(R.string.song_del))
                                }
                            }
                        }
                        else if(res==6){
                            if (!destroyed && !isFinishing) {
                                this.runOnUiThread {
                                    showErrorDialog(ResourceTextHelper.getStringRes(R.string.down_copyright_fail))
                                }
                            }
                        }

                        else {
                            if (!destroyed && !isFinishing) {
                                this.runOnUiThread {
                                    showErrorDialog(ResourceTextHelper.getStringRes(R.string.song_down_fail))
                                }
                            }
                        }
                        Logger.kLog("PriviNix--->>> onStart res:$res, song:${chorusItem2.songName}, singer:${chorusItem2.singerName}, nn:${chorusItem2.nickName}, id:${chorusItem2.songId}, idInt:${chorusItem2.musicId}")
                    }catch (error:Exception){
                        Logger.kLog("PriviNix--->>> onStart song:${chorusItem2.songName}, singer:${chorusItem2.singerName}, nn:${chorusItem2.nickName}, id:${chorusItem2.songId}, idInt:${chorusItem2.musicId}" +
                                ",err:${error.localizedMessage}")
                        if (!destroyed && !isFinishing) {
                            this.runOnUiThread {
                                showErrorDialog(ResourceTextHelper.getStringRes(R.string.song_down_fail))
                            }
                        }
                    }
                    }.start()
            }
            if (100 == guageP) {
                animateProgressTo(guageP)
            } else {
                updateProgress(guageP, downloadDone)
            }
            progressLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Its only use here is fetchSongInfo during the detail lookup. It is closed in onDestroy.
     */
    private val songTaskManager =KtvSongApi()
    /**
     * Shows a dialog that cannot be cancelled. Its confirm button dismisses it and leaves the
     * activity. The reference is kept so that onDestroy can dismiss it.
     */
    private fun showErrorDialog(msg: String) {
        val dialog = ConfirmDialog(this) { _ ->
            tipDialog?.dismiss()
            exitActivity()
        }
        this.tipDialog = dialog
        dialog.setCancelable(false)
        dialog.cancelable = false
        dialog.setTitle("温馨提示")
        dialog.setMessage(msg)
        dialog.setButtons(true, false)
        dialog.setPositiveButton("确定", null)
        dialog.show()
    }

    override fun onStart() {
        super.onStart()
        // Once the details have been refreshed, or for type-3 songs, loading starts at once.
        if (needsSongRefresh) {
            this.startSongLoad()
        } else {

            // The first visit fetches fresh details off the main thread, copies them into the held
            // objects, and then loads. It runs inside lifecycleScope, so it stops with the
            // activity.
            lifecycleScope.launch {
                try {
                    // The progress overlay stays up for the whole lookup and is removed in the
                    // finally block on success or failure.
                    showProgress {
                    }
                    withContext(Dispatchers.IO) {
                        // Lookup is by priviNix's id first, then by the chorus item's musicId. If
                        // both give null, a message-less exception is thrown, which leads to the
                        // default error text.
                        var song:Any? = SongListManager.getInstance().fetchSongDetail(priviNix?.songId)
                        if (song == null) {
                            song = songInfo?.musicId?.let { SongListManager.getInstance().getRecordInfo(it) }
                        }
                        if (song == null) {
                            throw RuntimeException()
                        }

                        when (song) {
                            is ChorusItem2 -> {
                                // Copies the stored record into the existing songInfo object in
                                // place, so the views and the downloader use the updated URLs,
                                // paths and ids.
                                val si = songInfo
                                if (si != null) {
                                    si.fileUrl = song.fileUrl
                                    si.score = song.score
                                    si.format = song.format
                                    si.pitch = song.pitch
                                    si.lrcType = song.lrcType
                                    si.lrcUrl = song.lrcUrl
                                    si.tag = song.tag
                                    si.musicId = song.musicId
                                    si.songId = song.songId
                                    si.headUrl = song.headUrl
                                    si.savePath = song.savePath
                                    si.album = song.album
                                    si.elsaVioId = song.elsaVioId
                                }
                                // Skips the remote check if the activity was destroyed meanwhile.
                                // This avoids using songTaskManager after onDestroy has closed it.
                                if (destroyed) return@withContext
                                if (!song.elsaVioId.isNullOrEmpty()) {
                                    val result = songTaskManager.fetchSongInfo(song.elsaVioId)
                                    // A String result is treated as an error message and shown in
                                    // the dialog. Any other result that is not a SongInfo is
                                    // passed through silently.
                                    if (result !is KtvSongApi.SongInfo) {
                                        if (result is String) {
                                            throw RuntimeException(result)
                                        }
                                    }
                                }
                            }

                            is Song -> {
                                priviNix = song
                                if (destroyed) return@withContext
                                if (!song.elsaVioId.isNullOrEmpty()) {
                                    val result = songTaskManager.fetchSongInfo(song.elsaVioId)
                                    if (result !is KtvSongApi.SongInfo) {
                                        if (result is String) {
                                            throw RuntimeException(result)
                                        }
                                    }
                                }

                            }

                            else -> throw RuntimeException()
                        }
                    }

                    // Marks the lookup as done before loading, so that later onStart calls go
                    // straight to startSongLoad.
                    needsSongRefresh = true
                    startSongLoad()
                } catch (e: Exception) {
                    // An exception with no message, such as those thrown above, falls back to the
                    // fixed Chinese text.
                    val msg = e.localizedMessage

                    showErrorDialog(
                        if (msg.isNullOrEmpty()) "歌曲信息加载失败，暂时无法演唱"
                        else msg
                    )
                } finally {
                    dismissProgress()
                }
            }

        }
    }

    /**
     * Stops listening and cancels any unfinished download when the screen is hidden. startSongLoad
     * starts it again on the next onStart.
     */
    override fun onStop() {
        super.onStop()
        val song = priviNix
        if (song != null) {
            DownloadManager.getInstance().setListener(null)
            if (!downloadDone) {
                // A completed download is left alone. Only a download still in progress is
                // cancelled.
                DownloadManager.getInstance().cancelDownload(song.getSongId())
            }
        }
        val chorusItem2 = songInfo
        if (chorusItem2 != null) {
            ChorusDownloader.getInstance().setListener(null)
            if (!downloadDone) {
                // The chorus download is cancelled by its save path, not by its id.
                ChorusDownloader.getInstance().cancelDownload(chorusItem2.savePath)
            }
        }
    }

    /**
     * Builds the mode selector for a Song (solo and chorus options with a sliding focus) or the
     * single join option for a ChorusItem2.
     */
    private fun setupSongInfoLayout() {
        val song = priviNix
        if (song != null) {
            Logger.kLog("PriviNix--->>> onCreate song:${song.songName}, vid:${song.videoId}, t:${song.songType},bus:${song.backupFlag}")
            // Both slide animations share this listener, which refreshes the tips only after the
            // focus has finished moving.
            val listener: Animation.AnimationListener = object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    animating = true
                }

                override fun onAnimationEnd(animation: Animation) {
                    refreshModeTips()
                    animating = false
                }

                override fun onAnimationRepeat(animation: Animation) {}
            }
            slideRightAnim = AnimationUtils.loadAnimation(
                this, R.anim.anim_privinix_type_trans_right
            )
            // fillAfter keeps the focus background at the end of its slide instead of jumping
            // back.
            slideRightAnim?.setFillAfter(true)
            slideRightAnim?.setAnimationListener(listener)
            slideLeftAnim = AnimationUtils.loadAnimation(
                this, R.anim.anim_privinix_type_trans_left
            )
            slideLeftAnim?.setFillAfter(true)
            slideLeftAnim?.setAnimationListener(listener)
            singYTBLayout.visibility = View.GONE
            singleDefLayout.visibility = View.GONE
            // Solo starts as the focused option, which matches playMode 3.
            singleFocusLayout.visibility = View.VISIBLE
            chorusDefLayout.visibility = View.VISIBLE
            chorusFocusLayout.visibility = View.GONE
            // Only the unfocused options get click listeners, and only in this branch. So
            // switchPlayMode, which dereferences the animations, runs only after they have been
            // loaded.
            singleDefLayout.setOnClickListener(this)
            chorusDefLayout.setOnClickListener(this)
            focusBg.visibility = View.VISIBLE
            refreshModeTips()
        }
        val songInfo = songInfo
        if (songInfo != null) {
            singYTBLayout.visibility = View.VISIBLE
            singleDefLayout.visibility = View.GONE
            singleFocusLayout.visibility = View.GONE
            chorusDefLayout.visibility = View.GONE
            chorusFocusLayout.visibility = View.GONE
            // Clears the selector background, since the chorus item shows a single option.
            modeOptionLayout.setBackgroundColor(0)
            focusBg.visibility = View.GONE
            chorusTipsTv.text = "参与合唱"
            modeTipsBg.setImageResource(R.drawable.kuro_ktv_choose_trip_bg)
            modeTipsTv.text = buildChorusTip(songInfo)
            playMode = 7
        }


    }

    /**
     * The tip text depends on the song type and the current mode. songType 5 takes priority over
     * the mode.
     */
    private fun refreshModeTips() {
        val song = priviNix
        if (song != null && song.songType == 5) {
            modeTipsBg.setImageResource(R.drawable.kuro_ktv_choose_trip_bg)
            modeTipsTv.text = if(AdController.getInstance().adEnabled)singleTipList[1] else singleTip
            return
        }
        // The background image is chosen by mode: the _1 image for solo, the _2 image for anything
        // else.
        if (playMode == 3) {
            modeTipsBg.setImageResource(R.drawable.kuro_ktv_choose_trip_bg_1)
        } else {
            modeTipsBg.setImageResource(R.drawable.kuro_ktv_choose_trip_bg_2)
        }
        if(playMode==3) {
            // Any value taken modulo 1 is 0, so index is always 0 and the first list entry is
            // shown.
            val timeMills = System.currentTimeMillis()
            val textSize = 1
            val index = (timeMills % textSize).toInt()
            modeTipsTv.text = if(AdController.getInstance().adEnabled) singleTipList[index] else singleTip
        }
        else if (playMode == 6) {
            val timeMills = System.currentTimeMillis()
            val textSize = 1
            val index = (timeMills % textSize).toInt()
            modeTipsTv.text = chorusTipList[index]
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.privinix_chorus_def -> {
                playMode = 6
                switchPlayMode()

            }
            R.id.privinix_single_default -> {
                playMode = 3
                switchPlayMode()
            }
            R.id.privinix_download_back -> {
                exitActivity()
            }
            // Taps on the label do nothing until the download is done.
            R.id.privinix_download_progess_tv -> if (downloadDone) {
                // If the record permission is already granted, the song plays at once. Otherwise
                // the same action is handed to the permission callback.
                if (DialogManager.checkPermission(DialogManager.Feature.Record) { _, _ -> playDownloadedSong() }) {
                    playDownloadedSong()
                }
            }
        }
    }

    /**
     * Swaps which option looks focused and slides the focus background toward it. Taps are ignored
     * while a slide is still running.
     */
    private fun switchPlayMode() {
        if (animating) return
        if (playMode == 3) {
            focusBg.startAnimation(slideLeftAnim!!)
            singleDefLayout.visibility = View.GONE
            singleFocusLayout.visibility = View.VISIBLE
            chorusDefLayout.visibility = View.VISIBLE
            chorusFocusLayout.visibility = View.GONE
        } else if (playMode == 6) {
            focusBg.startAnimation(slideRightAnim!!)
            singleDefLayout.visibility = View.VISIBLE
            singleFocusLayout.visibility = View.GONE
            chorusDefLayout.visibility = View.GONE
            chorusFocusLayout.visibility = View.VISIBLE
        }
    }

    /**
     * A Song is played from its own playInfo. A chorus item is played from the downloader's stored
     * record, and nothing happens if that record is missing.
     */
    private fun playDownloadedSong() {
        val song = priviNix
        val chorusItem2 = songInfo
        if (song != null) {
                PlayActivity.startPlayActivity(this, song.playInfo, null, playMode)
                exitActivity()
        }
        else if (chorusItem2 != null) {
            val downloadedSong: ChorusItem? = ChorusDownloader.getInstance().getDownloaded(chorusItem2.musicId)
            if (downloadedSong != null) {
                PlayActivity.startPlayActivity(this, downloadedSong.playInfo, null, playMode)
                exitActivity()
            }
        }
    }

    /**
     * Removes the activity from ActivityStack before finishing. onDestroy asks the stack to finish
     * it again.
     */
    private fun exitActivity() {
        ActivityStack.getInstance().remove(this)
        finish()
    }

    /**
     * Complete shows a full bar with a start label: the chorus label for modes 6 and 7, the solo
     * label otherwise. Incomplete shows the percent, for example 42 gives the download label with
     * "42%".
     */
    private fun updateProgress(prog: Int, complete: Boolean) {
        if (complete) {
            downloadProgress.progress = 100
            if (playMode == 6||playMode==7) progressTv.text = "开始合唱" else progressTv.text = "开始演唱"
        } else {
            downloadProgress.progress = prog
            progressTv.text = "开始下载：$prog%"
        }
    }

    // Whether the given id belongs to the chorus song shown here
    private fun isChorusSong(songId: String?): Boolean {
        val item = songInfo
        return item != null && songId != null && item.musicId == songId
    }

    /**
     * Clears the chorus listener first, then shows the failure dialog only for the chorus song
     * held here.
     */
    override fun onSongRemoved(songId: String?) {
        ChorusDownloader.getInstance().setListener(null)
        if (!isFinishing && !destroyed) {
            if (isChorusSong(songId)) this.runOnUiThread {
                showErrorDialog(ResourceTextHelper.getStringRes(R.string.song_down_fail))
            }
        }
    }

    /**
     * Chorus completion for mode 7: marks the download as done and fills the bar. It clears the
     * listener whether or not the id matches.
     */
    override fun onSongAdded(songId: String?) {
        ChorusDownloader.getInstance().setListener(null)
        if (playMode == 7 && isChorusSong(songId)) {
            if (!isFinishing && !destroyed) this.runOnUiThread {
                downloadDone = true
                updateProgress(100, downloadDone)
            }
        }
    }

    override fun onSongFinished(songId: String?, fileSize: Int) {

    }

    override fun onSongStateChanged(songId: String?, fileSize: Int) {}

    /**
     * Stores the downloader's tag as the song's downloadState. onSongProgress only updates the bar
     * while this state is 1.
     */
    override fun onTagChanged(songId: String?, tag: Int) {
        val privinix = priviNix
        if (privinix != null && songId != null && songId == priviNix!!.songId) privinix.downloadState =
            tag
    }

    override fun onSongFailed(songId: String?, state: Int) {}
    /**
     * Any call, whichever song it names, shows the download failure dialog.
     */
    override fun onSongReady(aSong: Song) {
        if (!isFinishing && !destroyed) {
            this.runOnUiThread {
                showErrorDialog(ResourceTextHelper.getStringRes(R.string.song_down_fail))
            }
        }
    }

    /**
     * Runs on the UI thread so that downloadDone and the views change on the same thread as the
     * click handler.
     */
    override fun onSongFinished(aSong: Song?) {
        if (!isFinishing && !destroyed) {
            this.runOnUiThread {
                val privinix = priviNix
                // Completion is applied only when the finished song's id matches priviNix.
                if (privinix != null && aSong != null && aSong.songId != null && aSong.songId == privinix.songId) {
                    downloadDone = true
                    privinix.downloadState = 3
                    updateProgress(100, downloadDone)
                }
            }
        }
    }

    /**
     * Shows progress only while the matching Song is in downloadState 1, as set through
     * onTagChanged.
     */
    override fun onSongProgress(aSong: Song?, guage: Int) {
        if (!isFinishing && !destroyed) {
            this.runOnUiThread {
                val privinix = priviNix
                if (privinix != null && aSong != null) {
                    if ((privinix.downloadState == 1) && aSong.songId == privinix.songId) {
                        updateProgress(guage, downloadDone)
                    }
                }
            }
        }
    }

    /**
     * The chorus counterpart of the progress callback, applied only in mode 7 and only for the
     * matching id.
     */
    override fun onSongProgress(songId: String?, progress: Int) {
        if ((playMode == 7) && isChorusSong(songId)) {
            if (!isFinishing && !destroyed) {
                this.runOnUiThread { updateProgress(progress, downloadDone) }
            }
        }
    }

    override fun onSongResumed(songId: String?, fileSize: Int) {}
    override fun onSongPaused(songId: String?, fileSize: Int) {}
    /**
     * Animates the bar from its current value to the target over 1500 ms. It is only called with
     * 100 here.
     */
    private fun animateProgressTo(guage: Int) {
        val progressValue = ValueAnimator.ofInt(downloadProgress.progress, guage)
        progressValue.duration = 1500
        progressValue.addUpdateListener { animation ->
            progressTv.isEnabled = animation.animatedValue == 100
            val value = animation.animatedValue as Int
            updateProgress(value, progressTv.isEnabled)
        }
        progressValue.start()
    }

}
