package com.app.hero.ui.page.live

import json.JsonField

/**
 * hostMicStageBgId is read and written under the JSON key "hostBgId".
 */
data class RoomDecorate(
    @JsonField("room_bg") val roomBg: RoomDecorateBg? = null,           // "room_bg"
    val stageBgId: Int? = null,
    @JsonField("hostBgId") val hostMicStageBgId: Int? = null,
)
