/*
 * Gson model for a figure background with dynamic image fields and a start/end time window,
 * serialized under short keys a1 to a5.
 */
package com.app.hero.ui.page.live

import com.google.gson.annotations.SerializedName

data class FigureBackground1(
    @field:SerializedName("a1") val dynamicImgUrl: String? = null,
    @field:SerializedName("a2") val dynamicImgType: Int? = null,
    @field:SerializedName("a3") val showType: Int? = null,
    @field:SerializedName("a4") override val startTime: String? = null,
    @field:SerializedName("a5") override val endTime: String? = null,
) : TimeWindow {
	/**
	 * The answer comes entirely from TimeWindow.isInWindow, called with the same arguments.
	 */
	fun matchesRange(today: Int, now: Int): Boolean {
    return isInWindow(today, now)
}
}
