/*
 * Holds the web song-book screen's state around the player of the manager taken from the live
 * controller. The manager is fetched synchronously when the model is built, and both the
 * controller and the manager are released when the model is cleared.
 */
package com.app.hero.ui.page.live.audience

import app.mvvm.BaseViewModel2
import com.app.hero.ui.page.live.utils.LiveView as AIQAPlayer
import com.app.hero.ui.page.live.utils.OkeLiveController
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking

class WebSongBookViewModel(private val okeLive: OkeLiveController) :
    BaseViewModel2<WebSongBookViewState>() {

    // Blocks until the live controller hands out its manager.
    private val songPlayer = runBlocking { okeLive.getAIQAManager() }
    /**
     * The cast throws ClassCastException if the manager's player is not that view type.
     */
    private val uiState = MutableStateFlow(WebSongBookViewState(songPlayer.player as AIQAPlayer))
    override fun getUiState(): MutableStateFlow<WebSongBookViewState> = uiState

    override fun onCleared() {
        okeLive.release()
        songPlayer.release()
        super.onCleared()
    }
}
