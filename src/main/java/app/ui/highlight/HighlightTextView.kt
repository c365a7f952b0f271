/*
 * Draws a TextView's text as usual, then paints the leading highlightRatio share of it again in
 * the highlight color, clipped to that width. When the highlighted width is wider than the screen,
 * both layers shift left so the highlight edge stays visible. The gradient, built only in the
 * highlightRatio setter, turns the overlay on: until the ratio has been set once, nothing is
 * overlaid. setPaintHighlightColor re-runs that setter to rebuild the gradient in the new color.
 */
package app.ui.highlight

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.TextView
import com.app.hero.ui.context.ScreenAdapter

@SuppressLint("AppCompatCustomView")
class HighlightTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    private val paint = Paint().apply {
        color = Color.YELLOW
        style = Paint.Style.FILL
    }
    private var textColor = Color.WHITE
    private val textBounds = Rect()
    private var gradient: LinearGradient? = null
    /**
     * Values outside 0..1 throw. The gradient uses the text width at the time it is set and a
     * single color, so it draws as a solid fill.
     */
    var highlightRatio: Float = 0.5f
        set(value) {
            if (value !in 0.0f..1.0f) {
                throw IllegalArgumentException("Ratio must be between 0.0 and 1.0")
            }
            field = value
            val textWidth = getPaint().measureText(text.toString()) * highlightRatio
            gradient = LinearGradient(0f, 0f,
            textWidth,0f, intArrayOf(paint.color, paint.color),null, Shader.TileMode.CLAMP)
            invalidate()
        }

    /**
     * Example: text measures 1500 px at ratio 0.8, giving 1200 px. With a screen 1080 px wide,
     * xOffset is 120, so both layers move left by 120 and the overlay is clipped at 1080.
     */
    override fun onDraw(canvas: Canvas) {
        val text = text.toString()
        val textWidth = getPaint().measureText(text) * highlightRatio
        val width = ScreenAdapter.screenWidth
        var xOffset = 0f
        if (textWidth > width){
            xOffset = textWidth - width
        }
        canvas.save()
        canvas.translate(-xOffset,0f)
        super.onDraw(canvas)
        canvas.restore()

        gradient?.let {
            paint.shader = it

            // The text size must match the TextView's so the overlay glyphs sit exactly on the
            // base text.
            paint.setTextSize(textSize)
            canvas.save()
            canvas.clipRect(0f, 0f, textWidth - xOffset, height.toFloat())
            canvas.drawText(text, -xOffset, baseline.toFloat(), paint)
            canvas.restore()
        }
    }
    override fun setTextColor(color: Int) {
        super.setTextColor(color)
        textColor = color
    }
    /**
     * The gradient is rebuilt only if it already exists, so setting a color before any ratio does
     * not turn the highlight on.
     */
    fun setPaintHighlightColor(color: Int) {
        paint.color = color
        if (gradient != null) {
            highlightRatio = highlightRatio
        }
    }
}
