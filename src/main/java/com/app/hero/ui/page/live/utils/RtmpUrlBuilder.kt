/*
 * Builds the RTMP playback URI for a room song. It returns null when RTMP is off for the room or
 * the song, when no base URL is set, or when building fails. The URI gets a path segment for the
 * room and song and a password query parameter made from serialized room, user and app details.
 */
package com.app.hero.ui.page.live.utils

import android.net.Uri
import app.coroutine.encryptString
import com.app.hero.model.GsonProvider
import com.app.hero.ui.page.live.LiveInfo
import app.download2.AppInfo
import com.google.gson.annotations.SerializedName

object RtmpUrlBuilder {
    fun buildRtmpUri(roomInfo: LiveInfo, roomSong: RoomSong): Uri? {
        if (!roomInfo.isRtmpEnabled) return null
        // Only the exact value 1 turns on RTMP for the song; any other value returns null.
        if (roomSong.useRTMP != 1) return null
        val rtmp = roomInfo.rtmp
        if (rtmp.isNullOrEmpty()) return null

        return try {
            val password = RTMPPassword(uid = roomSong.uid)
            // Example: roomId 12 and song iid 34 append the segment 12-34 to the rtmp base. The
            // password parameter is the JSON of RTMPPassword, empty if toJson gives null, passed
            // through encryptString.
            val builder = Uri.parse(rtmp)
                .buildUpon()
                .appendPath("${password.roomId}-${roomSong.iid}")
                .appendQueryParameter("password", GsonProvider.toJson(password).orEmpty().encryptString())
            builder.build()
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Defaults are read at construction, so each build takes the current roomId and a fresh
     * millisecond timestamp. The JSON uses the single-letter keys, and both version fields hold
     * AppInfo.version.
     */
    private data class RTMPPassword(
        @SerializedName("a") val roomId: Int = LiveSdkFacade.roomId,
        @SerializedName("b") val timestamp: Long = System.currentTimeMillis(),
        @SerializedName("c") val uid: Long,
        @SerializedName("d") val platform: Int = AppInfo.platform,
        @SerializedName("e") val version1: String = AppInfo.version,
        @SerializedName("f") val version2: String = AppInfo.version,
    )
}
