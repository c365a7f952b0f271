package app.gift.num

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.gift2.GiftMessage
import display.DisplayContextHelper

/**
 * The room's gift combo barrage: one [GiftNumView] row per sender, stacked in barrageLayer down to
 * bottomMax. A gift from a sender who has a row extends that row's combo; others take a free row,
 * or wait until one frees up. Rows age by a tick every half second and leave when their time is
 * up. Effects of a row play in animationLayer.
 */
class GiftBarrageView(
    private val activity: FragmentActivity,
    private val barrageLayer: ViewGroup,
    private val bottomMax: Int,
    private val animationLayer: ViewGroup,
) : GiftNumListener {
    private val rowCount = maxOf(1, bottomMax / maxOf(1, DisplayContextHelper.dpToPx(activity, 42.5f)))
    private val rows = arrayOfNulls<GiftNumView>(rowCount)
    private val waiting = ArrayDeque<GiftMessage>()
    private val handler = Handler(Looper.getMainLooper())
    private var ticking = false

    private val ticker = object : Runnable {
        override fun run() {
            rows.filterNotNull().forEach { it.tick() }
            if (rows.any { it != null }) {
                handler.postDelayed(this, TICK_MS)
            } else {
                ticking = false
            }
        }
    }

    fun show(message: GiftMessage) {
        if (activity.isFinishing) return
        val row = rows.firstOrNull { it != null && it.isActive && it.lastSendUserId == message.sendUserId }
            ?: freeRow()
        if (row == null) {
            waiting.addLast(message)
            return
        }
        row.onGiftMessage(message)
        if (!ticking) {
            ticking = true
            handler.postDelayed(ticker, TICK_MS)
        }
    }

    private fun freeRow(): GiftNumView? {
        val index = rows.indexOfFirst { it == null }
        if (index < 0) return null
        return GiftNumView(activity, barrageLayer, index, bottomMax, animationLayer).also {
            it.listener = this
            rows[index] = it
        }
    }

    override fun onDismissed(view: GiftNumView) {
        val index = rows.indexOf(view)
        if (index >= 0) rows[index] = null
        while (rows.any { it == null } && waiting.isNotEmpty()) show(waiting.removeFirst())
    }

    /** Clears every row and the waiting gifts. */
    fun release() {
        handler.removeCallbacks(ticker)
        ticking = false
        waiting.clear()
        rows.filterNotNull().forEach { it.dismiss() }
        rows.fill(null)
    }

    private companion object {
        const val TICK_MS = 500L
    }
}
