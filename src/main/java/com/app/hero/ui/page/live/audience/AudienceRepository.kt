package com.app.hero.ui.page.live.audience

import app.ids.CurrentUser
import app.network.HeroUrlEnum
import app.network.UrlConfig.getUrl
import app.query.QueryMap
import com.app.hero.model.BaseModel
import com.app.hero.model.ResultException
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import source.BaseRepository

/**
 * The audience list's permission checks: may the signed-in user take a song off the queue or pin
 * it, and may they act on another user. A refusal fails the flow with the server's text.
 */
class AudienceRepository : BaseRepository() {

    /** The server's answer to a permission check: "a" is 1 when allowed, "m" the text otherwise. */
    data class Permission(
        @SerializedName("a") val allowed: Int = 0,
        @SerializedName("m") val message: String? = null,
    ) : BaseModel()

    /** [opType] 0 removes the song [songId] sung by [songUserId], 1 pins it. */
    fun songOperation(roomId: Int, roomIdText: String, songId: Long, songUserId: String, opType: Int): Flow<Permission> =
        postFlow<Permission>(
            getUrl(HeroUrlEnum.CHECK_USER_REL_SONG),
            QueryMap {
                put("userId", CurrentUser.getUserId())
                put("songId", songId)
                put("roomId", roomIdText.ifEmpty { roomId.toString() })
                put("songUserId", songUserId)
                put("opType", opType)
            },
            true,
        ).map { it.checked() }

    /** Whether the signed-in user may act on (mute or remove) [userId] in the room. */
    fun userStatus(roomId: Int, roomIdText: String, userId: String?): Flow<Permission> =
        postFlow<Permission>(
            getUrl(HeroUrlEnum.CHECK_USER_REL_USER),
            QueryMap {
                put("kickUserId", CurrentUser.getUserId())
                put("kickedUserId", userId)
                put("roomId", roomIdText.ifEmpty { roomId.toString() })
            },
            true,
        ).map { it.checked() }

    private fun Permission.checked(): Permission =
        if (allowed == 1) this else throw ResultException(message = message)
}
