/*
 * Holds a room's decoration: a background plus stage background ids, read by Gson under the given
 * JSON keys.
 */
package com.app.hero.ui.page.live

import com.google.gson.annotations.SerializedName

data class RoomDecorate(
    @SerializedName("room_bg") val roomBg: RoomDecorateBg? = null,           // "room_bg"
    val stageBgId: Int? = null,
    @SerializedName("hostBgId") val hostMicStageBgId: Int? = null,
)
