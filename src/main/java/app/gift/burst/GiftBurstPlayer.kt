/*
 * Each player shows at most one burst: play drops any burst it still shows, adds a centered
 * TextView to root and runs a scale-and-fade-in, a hold and a fade-out, after which the view is
 * removed. Playing players sit in the shared companion set active, which Players.release walks to
 * stop them all.
 */
package app.gift.burst

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Plays a gift burst win over the room: the winner's name and amount (with its multiplier) pop up
 * in root, hold, and fade away. instance.release() stops every burst still playing, as when the
 * room closes.
 */
class GiftBurstPlayer(private val activity: Activity, private val root: ViewGroup) {
    private var view: TextView? = null
    private var animator: AnimatorSet? = null

    fun play(item: GiftBurstWinItem) {
        // A finishing activity or an amount of 0 or less shows nothing and leaves the current
        // burst alone.
        if (activity.isFinishing || item.amount <= 0) return
        release()
        val text = TextView(activity).apply {
            // Multiplier 3 adds " x3", as in "name +500 x3"; a multiplier of 1 or less adds
            // nothing.
            val times = if (item.multiplier > 1) " x${item.multiplier}" else ""
            text = "${item.userName} +${item.amount}$times"
            setTextColor(Color.rgb(0xFF, 0xE7, 0x6E))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            setShadowLayer(6f, 0f, 2f, Color.argb(0x99, 0, 0, 0))
            gravity = Gravity.CENTER
            alpha = 0f
        }
        root.addView(
            text,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
        )
        view = text
        active += this
        val set = AnimatorSet().apply {
            val show = AnimatorSet().apply {
                playTogether(
                    ObjectAnimator.ofFloat(text, View.ALPHA, 0f, 1f),
                    ObjectAnimator.ofFloat(text, View.SCALE_X, 0.3f, 1f),
                    ObjectAnimator.ofFloat(text, View.SCALE_Y, 0.3f, 1f),
                )
                duration = SHOW_MS
            }
            val hide = ObjectAnimator.ofFloat(text, View.ALPHA, 1f, 0f).apply {
                startDelay = HOLD_MS
                duration = SHOW_MS
            }
            // Total run is 400 + 1800 + 400 = 2600 ms.
            playSequentially(show, hide)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // release nulls animator before cancelling, so a cancelled set's end callback
                    // cannot clear a newer burst.
                    if (animator === animation) clear()
                }
            })
        }
        animator = set
        set.start()
    }

    private fun clear() {
        animator = null
        view?.let { root.removeView(it) }
        view = null
        active -= this
    }

    fun release() {
        val set = animator
        animator = null
        set?.cancel()
        clear()
    }

    /** All bursts that are playing. */
    class Players {
        fun release() {
            // Iterates a copy because each release removes its player from active.
            active.toList().forEach { it.release() }
        }
    }

    companion object {
        private const val SHOW_MS = 400L
        private const val HOLD_MS = 1800L
        /**
         * Holds each playing player once, in start order; entries leave only through clear.
         */
        private val active = LinkedHashSet<GiftBurstPlayer>()

        @JvmField
        val instance = Players()
    }
}
