package text

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * Clickable user name in a chat line. A tap hands [userId] and the message [item] to the
 * listener's onPayloadClick. The text keeps the colour it was given; it is not underlined.
 */
open class UserClickSpan(
    private val userId: String? = null,
    private val clickListener: KeywordSpan.SpanClickListener? = null,
    private val item: Any? = null,
) : ClickableSpan() {

    override fun onClick(widget: View) {
        clickListener?.onPayloadClick(widget, userId.orEmpty(), item)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}

/**
 * Clickable name of another user in a chat line. A tap hands [keyword] ("userId|name") and the
 * message [item] to the listener's onCommandClick.
 */
class KeywordSpan(
    val userId: String,
    val keyword: String,
    private val clickListener: SpanClickListener? = null,
    private val item: Any? = null,
) : ClickableSpan() {

    interface SpanClickListener {
        /** A [KeywordSpan] was tapped; [cmd] is its keyword. */
        fun onCommandClick(view: View, cmd: String, extra: Any?)

        /** A [UserClickSpan] was tapped; [cmd] is its user id. */
        fun onPayloadClick(view: View, cmd: String, extra: Any?)
    }

    override fun onClick(widget: View) {
        clickListener?.onCommandClick(widget, keyword, item)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
