/*
 * Scales the text size once, when the view is built, by the ratio of the screen width in dp to a
 * 360dp reference width.
 */
package com.app.hero.ui.tools

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView

@SuppressLint("AppCompatCustomView")
class AutoScaleTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    // 设定设计稿参考宽度为 360dp
    private val referenceWidth = 360f

    init {
        scaleTextSize()
    }

    private fun scaleTextSize() {
        // 获取当前屏幕宽度 (dp)
        val screenWidth = context.resources.displayMetrics.widthPixels / context.resources.displayMetrics.density
        // 根据当前宽度与参考宽度的比例调整文本大小
        val scale = screenWidth / referenceWidth
        // textSize is already in pixels, so the PX unit avoids a second density conversion; for
        // example, a 411dp-wide screen gives a scale of about 1.14.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * scale)
    }
}
