package dialog

import androidx.annotation.StringRes

/**
 * What a live-room prompt shows: a title, a message (a string resource or text) and up to two
 * buttons with the action of each. 0 means no resource.
 *
 * The room's view models name the same parts in several ways; each name feeds one of the
 * properties below: message [tipRes]/[content]/[msg]/[message]/[strContent], buttons
 * [confirmText]/[positiveText] and [cancelText]/[negativeText], actions [onConfirm]/[block]/
 * [onForward]/[onPositive] and [onCancel]. [confirmStr]/[cancelStr] are the left and right button
 * labels, the right one running [block].
 */
class DialogConfig(
    @StringRes title: Int = 0,
    @StringRes msgRes: Int = 0,
    @StringRes negativeBtnRes: Int = 0,
    @StringRes positiveBtnRes: Int = 0,
    @StringRes tipRes: Int = 0,
    @StringRes content: Int = 0,
    msg: String? = null,
    message: String? = null,
    strContent: String? = null,
    @StringRes confirmText: Int = 0,
    @StringRes cancelText: Int = 0,
    @StringRes positiveText: Int = 0,
    @StringRes negativeText: Int = 0,
    @StringRes confirmStr: Int = 0,
    @StringRes cancelStr: Int = 0,
    onConfirm: (() -> Unit)? = null,
    onCancel: (() -> Unit)? = null,
    block: (() -> Unit)? = null,
    onForward: (() -> Unit)? = null,
    onPositive: (() -> Unit)? = null,
) {
    @StringRes
    val titleRes: Int = title

    @StringRes
    val messageRes: Int = firstRes(msgRes, tipRes, content)

    val messageText: String? = msg ?: message ?: strContent

    @StringRes
    val positiveRes: Int = firstRes(positiveBtnRes, confirmText, positiveText, cancelStr)

    @StringRes
    val negativeRes: Int = firstRes(negativeBtnRes, cancelText, negativeText, confirmStr)

    val positiveAction: (() -> Unit)? = onConfirm ?: block ?: onForward ?: onPositive

    val negativeAction: (() -> Unit)? = onCancel

    private companion object {
        fun firstRes(vararg ids: Int): Int = ids.firstOrNull { it != 0 } ?: 0
    }
}
