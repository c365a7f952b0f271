package dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import androidx.annotation.StringRes

/**
 * Shows an alert on this activity and returns it: a title, a message (resource [contentRes] or
 * text [content]), and a left and a right button, each closing the alert and then running its
 * action. 0 leaves a part out.
 */
fun Activity.showAlertDialog(
    @StringRes titleRes: Int = 0,
    @StringRes contentRes: Int = 0,
    content: CharSequence? = null,
    @StringRes leftTextRes: Int = 0,
    @StringRes rightTextRes: Int = 0,
    cancelable: Boolean = true,
    onLeft: (() -> Unit)? = null,
    onRight: (() -> Unit)? = null,
): Dialog {
    val builder = AlertDialog.Builder(this).setCancelable(cancelable)
    if (titleRes != 0) builder.setTitle(titleRes)
    if (contentRes != 0) builder.setMessage(contentRes) else builder.setMessage(content)
    if (leftTextRes != 0) builder.setNegativeButton(leftTextRes) { _, _ -> onLeft?.invoke() }
    if (rightTextRes != 0) builder.setPositiveButton(rightTextRes) { _, _ -> onRight?.invoke() }
    val dialog = builder.create()
    if (!isFinishing) dialog.show()
    return dialog
}
