/*
 * Declares live room operations: suspending room-info loading and text sending to user ids, plus
 * muting, audio setup, lyric sending and song result display.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.SongItem

/**
 * 直播间相关操作的接口。
 */
interface LiveRoomBridge {
    suspend fun loadRoomInfo(): AIQAManager
    fun setMuted2(muted: Boolean)
    fun configureAudio(sampleRate: Int, channelCount: Int, duration: Float, fadeInDur: Float, fadeOutDur: Float)
    fun setFadeOutDuration(fadeOutDur: Float)
    fun sendLyric(text: String)
    suspend fun sendTextToUsers(text: String, userIds: List<Long>, syncTime: Boolean)

    fun showSongResult(aiqa: LiveView, song: SongItem)
}
