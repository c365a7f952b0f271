/*
 * A top bar that inflates its own layout into itself, then makes the inner top layout taller by
 * the status bar height and pads its top by the same amount, so the bar's content sits below the
 * status bar.
 */
package com.app.hero.ui.kotlin.song_title

import app.util.AppUtils
import app.util.DeviceInfo
import app.util.getNullValue
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.app.hero.ui.R

class KFindSongTopBar : RelativeLayout {

    private var activity: Activity? = getNullValue()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        // activity is set only when the view is created with an Activity context; otherwise null
        // is passed to both status bar height lookups.
        activity = if (context is Activity) {
            context
        } else {
            null
        }

        val root = View.inflate(context, R.layout.k_findsong_topbar, this)

        var layout: RelativeLayout = root.findViewById(R.id.topLayout)
        val params = layout.layoutParams as RelativeLayout.LayoutParams
        // Example: with a top_bar_h of 48 px and a 24 px status bar, the layout becomes 72 px
        // tall, and the 24 px top padding takes up the extra height.
        params.height = AppUtils.getDimenPixels(R.dimen.top_bar_h) + DeviceInfo.getStatusBarHeight(activity)
        layout.setPadding(0, DeviceInfo.getStatusBarHeight(activity), 0, 0)

    }
}
