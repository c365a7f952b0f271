package com.app.hero.ui.page.live.utils

import com.app.hero.model.GsonProvider
import json.JsonField

/** The JSON bodies the room's own messages carry. */
sealed class MessageContent {

    /**
     * A new room background (ROOM_DECORATE_BG): its id and image address under the keys that
     * LiveMessage reads back as LiveUtilsModels.RoomBackground, and its name.
     */
    data class RoomBackground(
        @field:JsonField("bgId") val bgId: Int,
        @field:JsonField("url") val url: String,
        @field:JsonField("name") val name: String?,
    ) : MessageContent()

    fun toJson(): String = GsonProvider.GSON.toJson(this)
}
