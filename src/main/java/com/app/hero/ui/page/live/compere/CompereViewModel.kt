/*
 * Maps each compere intent onto calls of the shared live controller, most of them launched as
 * coroutines, and exposes a state seeded from the controller's current compere. Nothing here
 * updates that state after creation, and the controller is released when the view model is
 * cleared.
 */
package com.app.hero.ui.page.live.compere

import com.app.hero.ui.page.live.utils.LiveController
import kotlinx.coroutines.flow.MutableStateFlow
import l8.CompereIntent
import l8.CompereState
import app.mvvm.BaseViewModel3
import app.mvvm.launch
import app.live.LiveManager

class CompereViewModel(
    private val okeLive: LiveController
) : BaseViewModel3<CompereState, CompereIntent>() {

    /**
     * Reads currentCompere() only once, when the view model is built.
     */
    override val state: MutableStateFlow<CompereState> =
        MutableStateFlow(CompereState(okeLive.currentCompere()))

    override fun handleIntent(intent: CompereIntent) {
        when (intent) {
            is CompereIntent.SelectAnt -> selectAnt(intent.antId)
            CompereIntent.LoadData -> loadData()
            CompereIntent.LoadMore -> loadMore()
            CompereIntent.Release -> release()
            CompereIntent.Reconnect -> reconnect()
            CompereIntent.LoadFeatured -> loadFeatured()
            is CompereIntent.SelectCar -> {
                selectCar(intent.id)
            }
        }
    }

    override fun onCleared() {
        // Releases the controller before the base cleanup.
        okeLive.release()
        super.onCleared()
    }

    private fun loadData() {
        launch {
            okeLive.awaitStop()
        }
    }

    private fun selectAnt(antId: Int) {
        launch {
            // Both calls run in order in one coroutine, so the sound is requested before
            // awaitPlayAt starts.
            LiveManager.getInstance().playPresenterSound(antId)
            okeLive.awaitPlayAt(antId)
        }
    }

    private fun selectCar(id: String) {
        okeLive.playBgmWithDefaults(id)
    }

    private fun loadFeatured() {
        okeLive.showFeatured()
    }

    private fun loadMore() {
        launch {
            okeLive.awaitPause()
        }
    }

    private fun reconnect() {
        launch {
            okeLive.awaitNext()
        }
    }

    /**
     * Awaits awaitStart; the controller's release() runs only from onCleared.
     */
    private fun release() {
        launch {
            okeLive.awaitStart()
        }
    }

    /**
     * Returns the same flow instance as state on every read.
     */
    override val uiState: MutableStateFlow<CompereState> get() = state
}
