/*
 * Gson-mapped animation switches for room gifts and cars; a stored value of zero means that switch
 * is off.
 */
package com.app.hero.ui.page.live

import com.google.gson.annotations.SerializedName

/**
 * 动画开关
 *
 */
data class RoomAniSwitch(
    /**
     * 礼物
     */
    @SerializedName("room_gift")
    private val gift: Int = 0,
    /**
     * 座驾
     */
    @SerializedName("room_car")
    private val car: Int = 0,
) {
    val isGiftSwitchOff get() = gift == 0

    val isCarSwitchOff get() = car == 0
}
