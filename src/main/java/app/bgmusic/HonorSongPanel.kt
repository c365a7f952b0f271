package app.bgmusic

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.live.LiveManager
import com.app.hero.ui.R

/**
 * The header of the room's gift panel that shows the room's honour: its level and the points
 * gathered so far. The panel redraws it after each gift.
 */
class HonorSongPanel(private val activity: Activity) {

    private var header: ViewGroup? = null
    private var honorText: TextView? = null

    /** Puts the honour line into the panel's user-info header of [root]; [show] makes it visible. */
    fun attach(show: Boolean, root: View) {
        val container = root.findViewById<ViewGroup>(R.id.giftListDialogTitleUserInfo) ?: return
        val text = TextView(activity)
        container.removeAllViews()
        container.addView(text)
        container.visibility = if (show) View.VISIBLE else View.GONE
        header = container
        honorText = text
        refresh(true)
    }

    fun isActive(): Boolean = header?.visibility == View.VISIBLE

    /**
     * Redraws the level and points from the room info. [isUpdate] tells whether the room's honour
     * state changed with the last gift; the line is redrawn either way, as the points moved.
     */
    fun refresh(@Suppress("UNUSED_PARAMETER") isUpdate: Boolean) {
        val room = LiveManager.getInstance().getRoomInfo2() ?: return
        val text = honorText ?: return
        text.text = "荣誉等级 " + room.honorLevel.toInt() + "  荣誉值 " + room.honorPoints.toLong()
    }

    fun dismiss() {
        header?.removeAllViews()
        header = null
        honorText = null
    }
}
