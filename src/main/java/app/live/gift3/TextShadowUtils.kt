package app.live.gift3

import android.graphics.Color
import android.widget.TextView

/**
 * Text styles of the room's overlays: shadowed text stands out on light stage backgrounds and
 * bright gift effects, plain text is used on the default dark ones. Without a colour the text
 * keeps its current one.
 */
object TextShadowUtils {
    private const val SHADOW_RADIUS = 4f
    private const val SHADOW_DY = 1f
    private val shadowColor = Color.argb(0x99, 0, 0, 0)
    private val nameColor = Color.WHITE

    @JvmStatic
    @JvmOverloads
    fun applyShadowedText(view: TextView, color: Int = view.currentTextColor) {
        view.setTextColor(color)
        view.setShadowLayer(SHADOW_RADIUS, 0f, SHADOW_DY, shadowColor)
    }

    @JvmStatic
    fun applyPlainText(view: TextView, color: Int) {
        view.setTextColor(color)
        view.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT)
    }

    @JvmStatic
    fun applyShadowedName(view: TextView) = applyShadowedText(view, nameColor)

    @JvmStatic
    fun applyPlainName(view: TextView) = applyPlainText(view, nameColor)
}
