package com.app.hero.ui.page.live.utils

import com.app.hero.model.GsonProvider
import com.google.gson.annotations.SerializedName

/** The JSON bodies the room's own messages carry. */
sealed class MessageContent {

    /**
     * A new room background (ROOM_DECORATE_BG): its id and image address under the keys that
     * LiveMessage reads back as LiveUtilsModels.RoomBackground, and its name.
     */
    data class RoomBackground(
        @field:SerializedName("bgId") val bgId: Int,
        @field:SerializedName("url") val url: String,
        @field:SerializedName("name") val name: String?,
    ) : MessageContent()

    fun toJson(): String = GsonProvider.GSON.toJson(this)
}
