package app.live.gift3

import android.graphics.Color
import android.view.View
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView

/**
 * Plain text: set the color and clear the shadow layer.
 */
fun AppCompatTextView.applyPlainText(@ColorInt color: Int = Color.WHITE) {
    setTextColor(color)
    setLayerType(View.LAYER_TYPE_NONE, null)
    // A zero radius removes the shadow layer.
    setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT)
}

/**
 * Shadowed text: set the color and draw a black shadow on a software layer.
 */
fun AppCompatTextView.applyShadowedText(@ColorInt color: Int = Color.WHITE) {
    setTextColor(color)
    // The software layer is set together with the shadow, and applyPlainText resets both.
    setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    setShadowLayer(2f, 1f, 1f, Color.BLACK)
}
