package app.live.gift3

import android.graphics.Color
import androidx.appcompat.widget.AppCompatTextView
import app.live.gift3.applyPlainText as plainText
import app.live.gift3.applyShadowedText as shadowedText

/**
 * The text styles of TextShadowUtils.kt under the object name that the gift and stage views call:
 * shadowed text for light stage backgrounds and cached (highlighted) gifts, plain text otherwise.
 * Names are white.
 */
object TextShadowUtils {
    @JvmStatic
    @JvmOverloads
    fun applyShadowedText(view: AppCompatTextView, color: Int = Color.WHITE) = view.shadowedText(color)

    @JvmStatic
    @JvmOverloads
    fun applyPlainText(view: AppCompatTextView, color: Int = Color.WHITE) = view.plainText(color)

    @JvmStatic
    fun applyShadowedName(view: AppCompatTextView) = view.shadowedText(Color.WHITE)

    @JvmStatic
    fun applyPlainName(view: AppCompatTextView) = view.plainText(Color.WHITE)
}
