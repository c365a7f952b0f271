package app.common.dialog

import android.app.Activity
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.app.hero.ui.R

/**
 * Shows a live-room alert and returns it: title, message and up to two buttons, each closing the
 * alert and then running its click. [beforeButton] sets up the builder further (a custom view)
 * before the buttons are added.
 */
fun Activity.showLiveDialog(
    @StringRes titleRes: Int = 0,
    message: CharSequence? = null,
    @StringRes negativeRes: Int = 0,
    @StringRes positiveRes: Int = 0,
    beforeButton: (AlertDialog.Builder.() -> Unit)? = null,
    negativeClick: (() -> Unit)? = null,
    positiveClick: (() -> Unit)? = null,
): AlertDialog {
    val builder = AlertDialog.Builder(this, R.style.Live_Theme_Dialog_Alert).setCancelable(false)
    if (titleRes != 0) builder.setTitle(titleRes)
    if (message != null) builder.setMessage(message)
    beforeButton?.invoke(builder)
    if (negativeRes != 0) builder.setNegativeButton(negativeRes) { _, _ -> negativeClick?.invoke() }
    if (positiveRes != 0) builder.setPositiveButton(positiveRes) { _, _ -> positiveClick?.invoke() }
    return builder.show()
}
