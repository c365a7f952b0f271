package com.app.hero.ui.page.live

import json.JsonField

/**
 * 动画开关
 *
 */
data class RoomAniSwitch(
    /**
     * 礼物
     */
    @JsonField("room_gift")
    private val gift: Int = 0,
    /**
     * 座驾
     */
    @JsonField("room_car")
    private val car: Int = 0,
) {
    /**
     * Only 0 means off. Any other value counts as on.
     */
    val isGiftSwitchOff get() = gift == 0

    val isCarSwitchOff get() = car == 0
}
