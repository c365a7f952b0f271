/*
 * Shows a level-up dialog with the user's avatar, intro text and an optional level icon, and plays
 * an SVGA animation from the assets. Once the animation decodes, a one-shot sound plays on a
 * background thread. showOrDismiss first dismisses an existing instance found in the activity's
 * fragment manager and then shows this one. The constructor arguments are copied into fields that
 * the view callbacks read.
 */
package app.carshop.dialog

import android.content.res.AssetFileDescriptor
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.util.BitmapLoader
import app.util.DataCache
import app.util.Logger
import app.util.StorageUtil
import image.ImageLoader2
import com.app.hero.ui.R
import com.app.hero.ui.customview.MyCircleImageView
import com.opensource.svgaplayer.SVGAImageView
import app.chorus.download.UserSession
import svga.SvgaDrawable
import svga.SvgaParser2
import svga.SvgaVideoItem

/**
 * With all defaults, `activity` is null, so showOrDismiss does nothing and the intro is empty.
 */
class LevelUpAlertFragment(activity: FragmentActivity? = null, lvIntro: String = "", lvIconUrl: String = "") : DialogFragment() {

    private var activity: FragmentActivity? = null

    private var intro: String = ""
    private var iconUrl: String = ""

    init {
        this.activity = activity
        this.intro = lvIntro
        this.iconUrl = lvIconUrl
    }

    /**
     * Dismisses only when the fragment is added, resumed and attached to an activity; otherwise
     * the call does nothing.
     */
    fun dismissIfResumed() {
        if (this.isAdded && this.isResumed && this.getActivity() != null) {
            dismiss()
        }
    }

    // 先关闭已存在的升级弹窗，再显示当前弹窗
    fun showOrDismiss() {

        var fragments: List<Fragment>? = null
        if (this.activity != null) {
            fragments = this.activity!!.supportFragmentManager?.fragments
        }

        if (fragments != null) {
            // Only the first matching fragment is considered, and it is dismissed only if it is
            // resumed.
            for (i in fragments.indices) {
                val f = fragments[i]
                if (f is LevelUpAlertFragment) {
                    f.dismissIfResumed()
                    break
                }
            }
        }
        if (this.activity != null) {
            val fm = this.activity!!.supportFragmentManager
            // The isAdded check keeps this instance from being shown twice; no tag is given.
            if (fm != null && !isAdded) {
                this.show(fm, null)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Removes the title, clears the decor padding and sets a ColorDrawable with its default
        // transparent color, so only the inflated layout is visible.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog?.window!!
        window.decorView.setPadding(0, 0, 0, 0)
        window.setBackgroundDrawable(ColorDrawable())


        val lp = dialog?.window?.attributes

        // Full width, height wrapped to content, centered; touching outside does not close the
        // dialog.
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.gravity = Gravity.CENTER
        dialog?.window?.attributes = lp as WindowManager.LayoutParams
        dialog?.setCanceledOnTouchOutside(false)

        val view = inflater.inflate(R.layout.ktv_room_level_up_alert_layout, null)


        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val svga: SVGAImageView = view.findViewById(R.id.svgaplayer)
        val parser = SvgaParser2(context)
        // The result arrives at SvgaLoadCallback, which also starts the sound, so the sound plays
        // only when the animation decodes.
        parser.decodeFromAssets("ktvLvUpAlert/ktv_level_up_alert.svga", SvgaLoadCallback(svga, this))


        val avater = view.findViewById<MyCircleImageView>(R.id.avater_view)
        val uid = UserSession.getInstance().getUserId()
        // Avatar priority: the local file at the storage avatar path, then the remote URL with a
        // cache path and the default icon, and finally the default icon alone.
        var headImage = BitmapLoader.loadDrawable(StorageUtil.instance.getAvatarPath())
        if (headImage == null) {
            val avaterUrl = UserSession.getInstance().getAvatarUrl(uid)
            if (avaterUrl != null && avaterUrl.length > 0) {
                val local = DataCache.instance.getImagePathByUrl(avaterUrl!!)
                ImageLoader2.instance.loadImage(avater, avaterUrl, local, R.drawable.user_default_icon)

            } else {
                avater.setImageResource(R.drawable.user_default_icon)
            }
        } else {
            avater.setImageDrawable(headImage)
        }

        view.findViewById<TextView>(R.id.lv_intro_txt).setText(this.intro)

        // The level icon is loaded only when a non-empty URL was given.
        if (this.iconUrl.length > 0) {
            val icon = view.findViewById<ImageView>(R.id.lv_icon)
            val local = DataCache.instance.getImagePathByUrl(iconUrl)
            ImageLoader2.instance.loadImage(icon, iconUrl, local, -1)

        }
        view.findViewById<Button>(R.id.close_btn).setOnClickListener {
            this.onCloseClicked(it)
        }

    }

    private fun onCloseClicked(view: View?) {
        dismissIfResumed()
    }

    /**
     * Holds the image view and the fragment. On success it wraps the decoded item in an
     * SvgaDrawable, displays it and starts the sound thread.
     */
    class SvgaLoadCallback(view: SVGAImageView, fragment: LevelUpAlertFragment) : SvgaParser2.LoadCallback {
        private var view: SVGAImageView?
        private var fragment: LevelUpAlertFragment? = null

        init {
            this.view = view
            this.fragment = fragment
        }

        override fun onComplete(videoItem: SvgaVideoItem) {
            val drawable = SvgaDrawable(videoItem)

            view!!.setImageDrawable(drawable)
            view!!.t()

            val musicThread = LevelUpMusicThread(fragment)
            musicThread.start()
        }

        override fun onError() {
            // On a decode failure only a log line is written; no sound plays.
            Logger.kLog("动画文件解析失败")
        }


        /**
         * Plays the level-up mp3 asset once, off the UI thread, so the blocking prepare call does
         * not stall the UI.
         */
        class LevelUpMusicThread(fragment: LevelUpAlertFragment?) : Thread() {
            private var fragment: LevelUpAlertFragment? = null

            init {
                this.fragment = fragment
            }

            /**
             * Stops and releases the first argument; the completion listener passes mPlayer here.
             */
            private fun stopAndRelease(musicPlayer: MediaPlayer, player: MediaPlayer) {

                musicPlayer.stop()
                musicPlayer.release()
            }

            public override fun run() {
                var player: MediaPlayer? = null
                var afd: AssetFileDescriptor? = null
                try {

                    // If the fragment is detached, the safe-call chain gives null and nothing
                    // plays; a null fragment throws, and the catch below handles it.
                    val mp3 = this.fragment!!.getContext()?.getAssets()?.openFd("ktvLvUpAlert/ktv_level_up_alert_music.mp3")
                    afd = mp3
                    if (mp3 != null) {
                        val mPlayer = MediaPlayer()
                        player = mPlayer
                        mPlayer.setOnCompletionListener { this.stopAndRelease(mPlayer, it) }
                        // The offset and length are needed because an asset descriptor refers to a
                        // slice inside a larger file.
                        mPlayer.setDataSource(mp3.getFileDescriptor(), mp3.getStartOffset(), mp3.getLength())

                        mPlayer.setLooping(false)

                        mPlayer.prepare()


                        mPlayer.start();
                    }

                } catch (e: Exception) {
                    // On any failure, a player that was created is released; the finally block
                    // closes the descriptor in every case, which the player allows once
                    // setDataSource has returned.
                    player?.release()
                    Logger.kLog("升级音效播放异常")
                } finally {
                    try {
                        afd?.close()
                    } catch (e: Exception) {
                    }
                }
            }
        }

    }
}
