package display

import android.content.Context
import android.content.res.Configuration
import androidx.fragment.app.Fragment

/** Unit conversions and the display-pinned contexts that the live screens inflate with. */
object DisplayContextHelper {

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dpToPx(fragment: Fragment, dp: Float): Int = dpToPx(fragment.requireContext(), dp)

    @JvmStatic
    fun dipToPx(context: Context, dp: Float): Int = dpToPx(context, dp)

    @JvmStatic
    fun toPx(context: Context, dp: Int): Int = dpToPx(context, dp.toFloat())

    /**
     * A context whose font scale is 1, so text laid out in dp-sized views is not enlarged by the
     * system font setting. The context itself when it already has that scale.
     */
    @JvmStatic
    fun wrapContext(context: Context): Context {
        val current = context.resources.configuration
        if (current.fontScale == 1f) return context
        val config = Configuration(current)
        config.fontScale = 1f
        return context.createConfigurationContext(config)
    }
}

fun Context.adjustDisplay(): Context = DisplayContextHelper.wrapContext(this)

fun Context.withDisplayScale(): Context = DisplayContextHelper.wrapContext(this)

fun Fragment.dpToPx(dp: Float): Int = DisplayContextHelper.dpToPx(requireContext(), dp)

fun Fragment.px(dp: Float): Int = DisplayContextHelper.dpToPx(requireContext(), dp)

fun Fragment.dp(dp: Float): Int = DisplayContextHelper.dpToPx(requireContext(), dp)
