/*
 * Gson model for a figure image shown inside a start/end time window; matchesRange answers by
 * forwarding today and now to isInWindow.
 */
package com.app.hero.ui.page.live

import com.google.gson.annotations.SerializedName

data class FigureShow1(
    @field:SerializedName("a1") val imageUrl: String? = null,
    @field:SerializedName("a2") override val startTime: String? = null,
    @field:SerializedName("a3") override val endTime: String? = null,
) : TimeWindow {
	fun matchesRange(today: Int, now: Int): Boolean {
		return isInWindow(today, now)
	}
}
