/*
 * Computes the banner's translationX from the fraction alone as two-phase motion: one constant
 * acceleration until the speed passes a threshold, then another that continues from the saved
 * position and speed. v, st and lastFraction persist between calls, so an instance serves one
 * animation with rising fractions. The banner builds a fresh instance for each slide.
 */
package app.live.adpoint

import android.animation.TypeEvaluator
import app.util.ResourceTextHelper
import com.app.hero.ui.R

class BounceEvaluator : TypeEvaluator<Float> {
    var reverse = false
    var startPos = 0f
    var endPos = 0f

    private var v = 0f
    private var st = 0f
    private var lastFraction = 0f

    // 分段匀变速运动：速度越过阈值前后使用不同的加速度
    private fun getUp(fraction: Float, startValue: Float?): Float {
        val unit = ResourceTextHelper.getDimenPixels(R.dimen.dimens_size_1)
        var position: Float
        // v = -321·unit·fraction, so phase two starts near fraction 0.27 (86/321).
        if (v > -86 * unit) {
            position = (-321 * unit * 0.5 * fraction * fraction).toFloat()
            v = -321 * unit * fraction
            st = position
            lastFraction = fraction
        } else {
            val f = fraction - lastFraction
            position = (v * f + 549 * unit * 0.5 * f * f + st).toFloat()
        }

        return position
    }

    // 分段匀变速运动，结果不超过 0
    private fun getOut(fraction: Float, startValue: Float?): Float {
        val unit = ResourceTextHelper.getDimenPixels(R.dimen.dimens_size_1)
        var position = 0f
        // Starts at startPos; v = (300 - 549·fraction)·unit, so phase two starts near fraction
        // 0.70 (386/549), and its results are clamped to at most 0.
        if (v > -86 * unit) {
            position = (startPos - (300 * unit * fraction +
                    -549 * unit * 0.5 * fraction * fraction)).toFloat()
            v = 300 * unit + -549 * unit * fraction
            st = position
            lastFraction = fraction
        } else {
            val f = fraction - lastFraction
            position = (st - (v * f +
                    321 * unit * 0.5 * f * f)).toFloat()
            if (position > 0) {
                position = 0f
            }
        }
        return position
    }

    override fun evaluate(
        fraction: Float,
        startValue: Float?,
        endValue: Float?
    ): Float? {
        return if (reverse) getOut(fraction, startValue) else getUp(
            fraction,
            startValue
        )
    }
}
