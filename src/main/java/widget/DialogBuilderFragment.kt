package widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

/**
 * Dialog fragment whose dialog is made by [builder], called with the fragment as receiver when the
 * dialog is created. A fragment restored by the system has no builder and closes itself.
 */
class DialogBuilderFragment() : DialogFragment() {

    private var builder: (DialogBuilderFragment.() -> Dialog)? = null

    constructor(builder: DialogBuilderFragment.() -> Dialog) : this() {
        this.builder = builder
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val build = builder
        if (build == null) {
            showsDialog = false
            dismissAllowingStateLoss()
            return super.onCreateDialog(savedInstanceState)
        }
        return build(this)
    }
}

/**
 * An alert with an optional title, a message and up to three buttons; a resource id of 0 leaves
 * that part out. Each button closes the dialog, then runs its action.
 */
private fun Fragment.buildAlert(
    title: CharSequence?,
    message: CharSequence?,
    positive: Int,
    negative: Int,
    neutral: Int,
    onPositive: (() -> Unit)?,
    onNegative: (() -> Unit)?,
    onNeutral: (() -> Unit)?,
): Dialog {
    val builder = AlertDialog.Builder(requireContext())
    if (!title.isNullOrEmpty()) builder.setTitle(title)
    if (message != null) builder.setMessage(message)
    if (positive != 0) builder.setPositiveButton(positive) { _, _ -> onPositive?.invoke() }
    if (negative != 0) builder.setNegativeButton(negative) { _, _ -> onNegative?.invoke() }
    if (neutral != 0) builder.setNeutralButton(neutral) { _, _ -> onNeutral?.invoke() }
    return builder.create()
}

private fun Fragment.textOf(text: CharSequence?, res: Int): CharSequence? =
    text ?: if (res != 0) getText(res) else null

fun DialogBuilderFragment.alertDialog(
    title: CharSequence? = null,
    titleRes: Int = 0,
    message: CharSequence? = null,
    messageRes: Int = 0,
    positiveRes: Int = 0,
    negativeRes: Int = 0,
    onPositive: (() -> Unit)? = null,
    onNegative: (() -> Unit)? = null,
): Dialog = buildAlert(textOf(title, titleRes), textOf(message, messageRes), positiveRes, negativeRes, 0, onPositive, onNegative, null)

fun DialogBuilderFragment.createAlertDialog(
    title: CharSequence? = null,
    titleRes: Int = 0,
    message: CharSequence? = null,
    messageRes: Int = 0,
    positiveRes: Int = 0,
    negativeRes: Int = 0,
    onPositiveClick: (() -> Unit)? = null,
    onNegativeClick: (() -> Unit)? = null,
): Dialog = buildAlert(textOf(title, titleRes), textOf(message, messageRes), positiveRes, negativeRes, 0, onPositiveClick, onNegativeClick, null)

/** An alert with three choices, as the exit prompt of the room uses. */
fun DialogBuilderFragment.create(
    messages: CharSequence?,
    positiveAction: Int = 0,
    neutralAction: Int = 0,
    negativeAction: Int = 0,
    onPositiveAction: (() -> Unit)? = null,
    onNeutralAction: (() -> Unit)? = null,
    onNegativeAction: (() -> Unit)? = null,
): Dialog = buildAlert(null, messages, positiveAction, negativeAction, neutralAction, onPositiveAction, onNegativeAction, onNeutralAction)

object AlertDialogFactory {

    @JvmStatic
    fun createAlertDialog(
        fragment: Fragment,
        message: CharSequence? = null,
        positiveButtonText: Int = 0,
        negativeButtonText: Int = 0,
        actionPositive: (() -> Unit)? = null,
        actionNegative: (() -> Unit)? = null,
    ): Dialog = fragment.buildAlert(null, message, positiveButtonText, negativeButtonText, 0, actionPositive, actionNegative, null)

    /** Shows an alert with [message] and an OK button, and returns it. */
    @JvmStatic
    fun create(context: Context, message: CharSequence?): AlertDialog =
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()

    /** An alert of [themeRes] set up by [init]; the caller shows it. */
    @JvmStatic
    fun create(context: Context, themeRes: Int, init: AlertDialog.Builder.() -> Unit): AlertDialog =
        AlertDialog.Builder(context, themeRes).apply(init).create()
}
