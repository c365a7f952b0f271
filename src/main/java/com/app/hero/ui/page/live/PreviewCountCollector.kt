/*
 * Shows each user count in userCountText and hides the whole preview bar group at zero or below,
 * so 0 gives GONE and 3 gives VISIBLE.
 */
package com.app.hero.ui.page.live

import android.view.View

internal class PreviewCountCollector(private val activity: LiveActivity) : suspend (Int) -> Unit {

    override suspend fun invoke(value: Int) {

        activity.userBinding.run {
            userPreviewBarGroup.visibility = if (value > 0) View.VISIBLE else View.GONE
            fun emitCount(count: Int) {

                userCountText.text = count.toString()
            }
            emitCount(value)
        }
    }


}
