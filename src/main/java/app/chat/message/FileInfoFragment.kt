/*
 * Shows a bottom panel describing a file attached to a chat message and lets the user save it.
 * Name, artist, extension, size, download URL, lyric and lifetime are all read from the message
 * extras map. The panel slides up while a dim background fades in, and close() plays the reverse
 * before removing the fragment. Download progress, failure and completion arrive through the
 * DownloadListener callbacks, are matched by URL and applied on the UI thread. The progress field
 * outlives the view, so onViewCreated can restore the in-progress label, and the download request
 * goes to a weakly held FileInfoListener.
 */
package app.chat.message

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.util.DataCache
import app.util.MessageHelper
import app.util.ResourceTextHelper
import app.util.StorageUtil
import com.app.hero.ui.R
import com.app.hero.ui.context.ScreenAdapter
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import model.ChatMessage

class FileInfoFragment(private val msgInfo: ChatMessage = ChatMessage()) : Fragment(), DownloadListener {
    private var alertTv: TextView? = null
    private var animatorSet: AnimatorSet? = null
    private var downloadBtn: Button? = null
    /**
     * Held weakly, so the fragment does not keep the listener alive; once it is collected,
     * download taps and close notices are silently dropped.
     */
    private var listenerRef: WeakReference<FileInfoListener>? = null
    /**
     * -1 means no download is running, values from 0 up to below 1 mean a download is in progress,
     * and 1 means it finished.
     */
    private var progress = -1.0f
    private var rootView: View? = null
    /**
     * Read from extras key "e" in init; every download callback compares its URL with this one, so
     * a null here means no callback ever matches.
     */
    private val url: String?

    fun getUrl(): String? {
        return this.url
    }

    /**
     * A null listener is still wrapped, and the reference then yields null, so calls through it
     * are skipped.
     */
    fun setListener(listener: FileInfoListener?) {
        this.listenerRef = WeakReference<FileInfoListener>(listener)
    }

    /**
     * Negative values are ignored. The field is stored before posting to the UI thread, so the
     * value survives even when there is no activity and onViewCreated can show it later. Example:
     * 0.456 gives floor(45.6) = 45, and the label shows 45%.
     */
    override fun onDownloadProgress(url: String, progress: Float) {
        if (this.url == url && progress >= 0.0f) {
            this.progress = progress
            activity?.runOnUiThread {
                // The first progress report after an alert was shown (expired or saved) swaps the
                // alert back out for the button.
                if (this.alertTv?.visibility == View.VISIBLE) {
                    this.alertTv?.visibility = View.GONE
                    this.downloadBtn?.visibility = View.VISIBLE
                }
                this.downloadBtn?.text = java.lang.String.format(
                    "下载中：%.0f%%",
                    Math.floor((progress * 100).toDouble()).toFloat()
                )
            }
        }
    }

    /**
     * Resets progress to -1 so a rebuilt view shows no stale percentage. If the file has since
     * expired, the alert replaces the button; otherwise the button gets its save label back and is
     * re-enabled for a retry.
     */
    override fun onDownloadFailed(url: String) {
        if (this.url == url) {
            activity?.runOnUiThread {
                MessageHelper.showFailToast("下载失败！")
                this@FileInfoFragment.progress = -1.0f
                if (isExpired) {
                    showMessage("该文件已过期")
                } else {
                    this@FileInfoFragment.downloadBtn?.text = "保存到手机伴奏"
                    this@FileInfoFragment.downloadBtn?.isEnabled = true
                }
            }
        }
    }

    /**
     * Setting progress to 1 keeps onViewCreated from treating the download as still running.
     */
    override fun onDownloadComplete(url: String) {
        if (this.url == url) {
            activity?.runOnUiThread {
                this@FileInfoFragment.progress = 1.0f
                showMessage("该文件已保存到手机伴奏")
            }
        }
    }

    /**
     * Never null: a message without extras gives an empty map, so every key lookup simply yields
     * null.
     */
    private val extras: Map<Any, Any>

    /**
     * extras must be assigned before url, because url is looked up in it.
     */
    init {
        this.extras = msgInfo.getExtras() ?: emptyMap()
        this.url = this.extras["e"] as? String
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Extension from key "c", falling back to mp3 when it is absent or not a string.
        val ext: String = this.extras["c"] as? String ?: "mp3"

        val fileName: String
        // name stays in scope past this block, and after the artist prefix it is reused by the
        // cache check further down. Example: a = "Song", b = "Singer", no c gives "Singer -
        // Song.mp3". A missing or empty a gives the generic file label.
        var name: String? = this.extras["a"] as? String
        if (!name.isNullOrEmpty()) {
            val artist: String? = this.extras["b"] as? String
            if (!artist.isNullOrEmpty()) {
                name = String.format("%s - %s", artist, name)
            }
            fileName = String.format("%s.%s", name, ext)
        } else {
            fileName = "文件"
        }
        this.rootView?.findViewById<TextView>(R.id.file_name_tv)?.setText(fileName)
        // Size in bytes from key "d", accepted as a number or a numeric string; a value that fails
        // to parse is logged and counts as 0.
        val parseFloat: Float =
            try {
                this.extras["d"]?.toString()?.toFloat() ?: 0.0f
            } catch (e: Exception) {
                e.printStackTrace()
                0.0f
            }
        // Binary units, checked from the largest down. Example: 2048 is below 1048576 but at least
        // 1024, so it shows "2.00KB". 500 shows as a whole byte count, and 0 or any negative size
        // shows "0MB".
        val rightValue =
            if (parseFloat >= 1.07374182E9f) {
                java.lang.String.format("%.2fGB", parseFloat / 1.07374182E9f)
            } else
                if (parseFloat >= 1048576.0f) {
                    java.lang.String.format("%.2fMB", parseFloat / 1048576.0f)
                } else
                    if (parseFloat >= 1024.0f) {
                        java.lang.String.format("%.2fKB", parseFloat / 1024.0f)
                    } else if (parseFloat > 0.0f) {
                        "${parseFloat.toInt()}字节"
                    } else {
                        "0MB"
                    }
        val sizeLabel = "文件大小："

        val sb = StringBuilder()
        sb.append(sizeLabel)
        sb.append(rightValue)
        val sizeText = sb.toString()
        this.rootView?.findViewById<TextView>(R.id.sub_tv)?.setText(sizeText)
        // Tapping the dimmed area around the content card closes the panel.
        this.rootView?.setOnClickListener(View.OnClickListener {
            close()
        })
        val contentView: View? = this.rootView?.findViewById(R.id.content_Layout)
        // Swallow clicks on the content so they do not reach the background, which closes the panel
        contentView?.setOnClickListener(View.OnClickListener {
        })
        val gradientDrawable: GradientDrawable = GradientDrawable()
        val cornerRadius: Float =
            ResourceTextHelper.getDimenPixels(R.dimen.dimens_size_12).toFloat()

        gradientDrawable.cornerRadius = cornerRadius
        gradientDrawable.setColor(Color.parseColor("#FFFFFF"))
        contentView?.setBackground(gradientDrawable)
        // Opening animation: over 300 ms the card slides up from one screen height below to its
        // resting place, while the background alpha rises from 0 to 127 over black.
        if (contentView != null) {
            // Any earlier set is cancelled first so that two animations never drive the same
            // properties.
            var animatorSet = this.animatorSet
            if (animatorSet != null) {
                animatorSet.cancel()
            }
            val animator: ObjectAnimator =
                ObjectAnimator.ofFloat(contentView, "translationY", ScreenAdapter.screenHeight.toFloat(), 0.0f)
            animator.setDuration(300)
            val animator2: ValueAnimator = ValueAnimator.ofFloat(0.0f, 127.0f)
            animator2.setDuration(300)

            // Fade the background alpha in along with the slide
            animator2.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    // The alpha becomes a two-digit hex byte in front of black. Example: 127 gives
                    // "7f", so "#7f000000"; 5 gives "5", padded to "#05000000". Without the
                    // padding the string would have seven hex digits, which Color.parseColor
                    // rejects.
                    var rightStr: String =
                        Integer.toHexString((animator2.getAnimatedValue() as Float).toInt())

                    rightStr =
                        if (rightStr.length > 1) {
                            "#$rightStr" + "000000"
                        } else {
                            "#0$rightStr" + "000000"
                        }

                    val temp = Color.parseColor(rightStr)

                    rootView?.setBackgroundColor(temp)
                }
            })
            val animatorSet2: AnimatorSet = AnimatorSet()
            animatorSet2.playTogether(animator, animator2 as Animator?)

            // Kept so that close(), or a later onViewCreated, can cancel it.
            this.animatorSet = animatorSet2
            animatorSet2.setDuration(300)
            animatorSet2.start()
        }
        this.alertTv = this.rootView?.findViewById<TextView?>(R.id.alert_tv)

        this.downloadBtn = this.rootView?.findViewById<Button?>(R.id.download_btn)

        // Uses the artist-prefixed name, so the audio path is built from, for example, "Singer -
        // Song.mp3". With no lyric under key "g", the cached audio alone counts as saved;
        // otherwise the matching .lrc must be cached too. Returning early leaves the button
        // without its click handler or styling, but showMessage has already hidden it.
        if (name != null && name.length > 0) {
            val path: String? = StorageUtil.Accompaniment.buildPath(String.format("%s.%s", name, ext))
            if (DataCache.isCached(path)) {
                val lyric: String? = this.extras["g"] as? String
                if (lyric.isNullOrEmpty()) {
                    showMessage("该文件已保存到手机伴奏")
                    return
                }
                val lyricPath: String? = StorageUtil.Accompaniment.buildPath(String.format("%s.lrc", name))
                if (DataCache.isCached(lyricPath)) {
                    showMessage("该文件已保存到手机伴奏")
                    return
                }
            }
        }
        // The button is disabled only when the listener returns true; a false result or a missing
        // listener leaves it tappable.
        this.downloadBtn?.setOnClickListener(View.OnClickListener {
            if (listenerRef?.get()?.onDownloadClick(this, msgInfo) == true) {
                this@FileInfoFragment.downloadBtn?.isEnabled = false
            }
        })
        // Green pill shape with a thin grey outline for the download button.
        val gradientDrawable2: GradientDrawable = GradientDrawable()
        val dimenPixels: Float =
            ResourceTextHelper.getDimenPixels(R.dimen.dimens_size_24).toFloat()

        gradientDrawable2.cornerRadius = dimenPixels
        gradientDrawable2.setStroke(
            ResourceTextHelper.getDimenPixels(R.dimen.dimens_size_1),
            Color.parseColor("#AFAFAF")
        )
        gradientDrawable2.setColor(Color.parseColor("#83AD46"))
        this.downloadBtn?.setBackground(gradientDrawable2)
        // When the view is rebuilt mid-download, this restores the running percentage. Otherwise,
        // including after completion (progress 1), only the expiry check applies.
        if (this.progress >= 0.0f && this.progress < 1.0f) {
            this.downloadBtn?.setText(
                java.lang.String.format(
                    "下载中：%.0f%%",
                    java.lang.Float.valueOf(this.progress * 100.0f)
                )
            )
        } else if (isExpired) {
            showMessage("该文件已过期")
        }
    }

    /**
     * Hides the button and shows the text in the alert view; onDownloadProgress reverses this once
     * a download reports progress.
     */
    private fun showMessage(txt: String) {
        this.downloadBtn?.visibility = View.GONE
        this.alertTv?.setVisibility(View.VISIBLE)
        this.alertTv?.setText(txt)
    }

    // The file expires after the number of days stored under "f", counted from the message time
    private val isExpired: Boolean
        get() {
            val date: Date?
            var t: Long = 0
            // A missing or unparseable "f" leaves t at 0, so any elapsed time counts as expired.
            try {
                val value: Any? = this.extras["f"]
                if (value != null) {
                    t = value.toString().toLong()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val simpleDateFormat: SimpleDateFormat =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            // A send time that does not match the pattern leaves date null, which also counts as
            // expired.
            date = try {
                simpleDateFormat.parse(this.msgInfo.getSendTime())
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // Whole days by integer division. Example: f = 7 and a message sent 3 days ago gives 3
            // >= 7, false, so the file is not expired.
            return date == null || (System.currentTimeMillis() - date.getTime()) / 86400000 >= t
        }

    /**
     * The listener is told first, before any animation. The running animation is then cancelled
     * and the reverse plays: the card slides down and the alpha goes from 127 to 0.
     */
    private fun close() {
        this.listenerRef?.get()?.onFragmentClosed(this)
        if (this.animatorSet != null) {
            this.animatorSet?.cancel()
        }
        val findViewById: View? = this.rootView?.findViewById(R.id.content_Layout)
        if (findViewById != null) {
            val animator: ObjectAnimator =
                ObjectAnimator.ofFloat(findViewById, "translationY", 0.0f, ScreenAdapter.screenHeight.toFloat())
            animator.setDuration(300)
            val animator2: ValueAnimator = ValueAnimator.ofFloat(127.0f, 0.0f)
            animator2.setDuration(300)

            animator2.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    var str: String =
                        Integer.toHexString((animator2.getAnimatedValue() as Float).toInt())

                    str = if (str.length > 1) {
                        "#$str" + "000000"
                    } else {
                        "#0$str" + "000000"
                    }

                    rootView?.setBackgroundColor(Color.parseColor(str))
                }
            })
            val animatorSet2: AnimatorSet = AnimatorSet()
            animatorSet2.playTogether(animator, animator2 as Animator?)

            this.animatorSet = animatorSet2
            animatorSet2.setDuration(300)
            animatorSet2.addListener(object : Animator.AnimatorListener {
                // Set when this set is cancelled, for example by a second close() call, so only
                // the set that runs to its end removes the fragment.
                private var cancelled = false

                override fun onAnimationStart(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    if (cancelled) {
                        return
                    }
                    val beginTransaction = parentFragmentManager.beginTransaction()

                    beginTransaction.remove(this@FileInfoFragment)

                    beginTransaction.commit()
                    // Clears the field so later calls find no stale set to cancel.
                    animatorSet?.cancel()
                    animatorSet = null
                }

                override fun onAnimationCancel(animator: Animator) {
                    cancelled = true
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            })
            animatorSet2.start()
            return
        }
        // Without the content view there is nothing to animate, so the fragment is removed at
        // once.
        val beginTransaction = parentFragmentManager.beginTransaction()

        beginTransaction.remove(this)

        beginTransaction.commit()
    }

    /**
     * The inflated view is kept in rootView, which onViewCreated and close() use instead of the
     * view parameter.
     */
    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        this.rootView =
            layoutInflater.inflate(R.layout.chat_file_msg_info_layout, viewGroup, false)
        return this.rootView
    }
}
