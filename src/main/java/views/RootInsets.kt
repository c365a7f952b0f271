package views

import android.view.View
import androidx.core.view.ViewCompat

/** Asks for the window insets again, so that a root laid out by its insets listener is fitted anew. */
fun View.adjustRoot() {
    ViewCompat.requestApplyInsets(this)
}
