package com.app.hero.ui.page.live

import json.JsonField

/**
 * A missing field defaults to an empty url and alpha 0, never null.
 */
data class RoomDecorateBg(
    @JsonField("a") val url: String = "",   // "a"
    @JsonField("b") val alpha: Int = 0,     // "b"
)
