package com.app.hero.ui.page.live.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.slider.Slider
import kotlin.math.roundToInt

/**
 * The slider of the room's tuning panel. A value set on it moves to the nearest step inside its
 * range, so a stored value that is off the steps never breaks the slider.
 */
class LiveSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.sliderStyle,
) : Slider(context, attrs, defStyleAttr) {

    override fun setValue(value: Float) {
        var v = value
        val step = stepSize
        if (step > 0f) {
            v = valueFrom + ((v - valueFrom) / step).roundToInt() * step
        }
        super.setValue(v.coerceIn(valueFrom, valueTo))
    }
}
