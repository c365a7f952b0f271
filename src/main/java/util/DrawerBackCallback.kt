package util

import androidx.activity.OnBackPressedCallback
import androidx.drawerlayout.widget.DrawerLayout

/** Back closes the drawer while it is enabled (the screen enables it while the drawer is open). */
class DrawerBackCallback(private val drawer: DrawerLayout) : OnBackPressedCallback(false) {
    override fun handleOnBackPressed() {
        drawer.close()
    }
}
