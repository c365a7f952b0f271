/*
 * Text span that sizes text in scale-independent pixels, so the user's font scale applies. The
 * superclass is built with dip sizing, and both overrides replace that size after calling super.
 */
package app.util

import android.content.Context
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue

class SpSizeSpan(context: Context, private val sizeSp: Int) :
    AbsoluteSizeSpan(sizeSp, true) {

    private var context: Context? = context

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        if (null != context) {
            // At density 3 and font scale 1, sizeSp 14 gives 42 px.
            ds.setTextSize(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    sizeSp.toFloat(), context!!.resources.displayMetrics
                )
            )
        }
    }

    override fun updateMeasureState(p: TextPaint) {
        super.updateMeasureState(p)
        if (null != context) {
            p.setTextSize(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    sizeSp.toFloat(), context!!.resources.displayMetrics
                )
            )
        }
    }

}
