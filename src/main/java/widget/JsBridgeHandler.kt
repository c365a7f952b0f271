package widget

import android.app.Activity
import android.graphics.Rect

/**
 * Tells when the soft keyboard opens or closes over an activity's window: the keyboard counts as
 * open while it hides more than 15% of the window's height.
 */
object JsBridgeHandler {

    interface KeyboardListener {
        /** [height] is the height the keyboard hides. */
        fun onKeyboardShown(height: Int)

        fun onKeyboardHidden(height: Int)
    }

    fun observe(activity: Activity, listener: KeyboardListener) {
        val root = activity.window.decorView
        var shown = false
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val frame = Rect()
            root.getWindowVisibleDisplayFrame(frame)
            val hidden = root.height - frame.bottom
            val nowShown = hidden > root.height * 0.15f
            if (nowShown != shown) {
                shown = nowShown
                if (shown) listener.onKeyboardShown(hidden) else listener.onKeyboardHidden(hidden)
            }
        }
    }
}
