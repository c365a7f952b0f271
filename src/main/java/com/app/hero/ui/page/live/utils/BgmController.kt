/*
 * Declares a background-music player contract: a CompereState flow, suspending playback controls,
 * playlist edits, and host-triggered play, stop and resume.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.StateFlow
import app.model.BgMusicItem

interface BgmController {
    val stateFlow: StateFlow<CompereState>

    suspend fun awaitStart()
    suspend fun awaitNext()
    suspend fun awaitPause()
    suspend fun awaitStop()
    suspend fun awaitPlayAt(id: Int)

    fun setPlaylist(list: List<BgMusicItem>)
    fun addItem(item: BgMusicItem)
    fun removeById(id: String)

    fun comperePlayBGM(id: String, force: Boolean = false)
    fun stopAll()
    fun resumeAll()
}
