/*
 * Declares the background-music player contract: a playlist is filled and emptied, tracks are
 * selected, played, paused, resumed or stopped by Int or String id, several of these as suspending
 * calls.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.StateFlow
import app.model.BgMusicItem

interface BgMusicPlayer {
    fun onBgMusicChangedEnd(aBgId: String?)
    fun onGetBgMusicFileNameCallBack(aBgId: String?): String?

    fun setPlaylist(list: List<BgMusicItem>)
    fun addMusic(music: BgMusicItem)

    /** Empties the playlist. */
    fun clearBgMusic()
    fun getMusicName(id: Int): String

    fun selectBGM(id: Int)
    suspend fun preload()
    suspend fun playById(id: Int)
    /**
     * Omitting force passes false.
     */
    fun playBGM(id: String?, force: Boolean = false)
    suspend fun pauseBGM()
    suspend fun stopBGM()
    fun stopBGMById(id: String)

    /** Removes the song [id] from the playlist. */
    fun removeBgMusic(id: String)
    suspend fun resumeBGM()
    fun pause()
    fun stopAll()

    /**
     * Being a StateFlow, it always holds a current CompereState that new collectors receive at
     * once.
     */
    val playState: StateFlow<CompereState>
    fun release()
}
