/*
 * Extension helpers on RoomSongLink that act only when the link is an RtmpStreamController, and
 * otherwise return null or do nothing. getVolume and setVolume switch to the main dispatcher
 * before touching the controller.
 */
package com.app.hero.ui.page.live.utils

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun RoomSongLink.asVoicePlayer(): RtmpStreamController? {
    return castToVoicePlayer()
}

suspend fun RoomSongLink.getVolume(): Float? = withContext(Dispatchers.Main.immediate) {
    castToVoicePlayer()?.positionSeconds
}

private fun RoomSongLink.castToVoicePlayer(): RtmpStreamController? {
    return this as? RtmpStreamController
}

suspend fun RoomSongLink.prepare(): Unit? {
    return castToVoicePlayer()?.stopStream()
}

suspend fun RoomSongLink.setVolume(volume: Float) {
    withContext(Dispatchers.Main.immediate) {
        castToVoicePlayer()?.setVolume(volume)
    }
}

suspend fun RoomSongLink.attachContext(context: Context): Unit? {
    return castToVoicePlayer()?.startStream(context)
}
