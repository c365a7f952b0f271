/*
 * Provides a room's GiftType, seat count and online count to whoever implements this interface.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.GiftType

interface RoomDataProvider {
    val roomInfo: GiftType
    val seatCount: Int
    val onlineCount: Int
}
