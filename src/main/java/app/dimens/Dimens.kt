package app.dimens

import android.content.Context

/** Pixels for [dp] on this context's display, rounded. */
fun Context.dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

fun Context.dp2px(dp: Float): Int = dpToPx(dp)
