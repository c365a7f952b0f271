package widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The room screen's root: the room with the side panel (audience and chat) as a drawer at its end.
 * It can be locked shut, and its next close can go without the slide.
 */
class LiveDrawerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : DrawerLayout(context, attrs) {

    private var animate = true

    /** Whether the drawer slides when closed; off, it closes at once. */
    fun setDrawerAnimate(animate: Boolean) {
        this.animate = animate
    }

    /** Locked, the drawer stays shut and cannot be swiped open. */
    fun setLocked(locked: Boolean) {
        setDrawerLockMode(if (locked) LOCK_MODE_LOCKED_CLOSED else LOCK_MODE_UNLOCKED)
    }

    override fun open() {
        openDrawer(GravityCompat.END, animate)
    }

    override fun close() {
        closeDrawer(GravityCompat.END, animate)
    }
}
