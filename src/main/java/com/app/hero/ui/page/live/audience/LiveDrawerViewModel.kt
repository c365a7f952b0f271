/*
 * Tracks the live room's drawer as view state, holding its open or closed status and slide offset.
 * Two paths feed it: drawer events reported by the screen, and Loaded intents. Both write through
 * BaseViewModel.mutableState, so whichever call comes last sets the status.
 */
package com.app.hero.ui.page.live.audience

import drawer.DrawerState
import util.DrawerEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import app.mvvm.BaseViewModel
import app.mvvm.BaseViewModel3

class LiveDrawerViewModel: BaseViewModel3<LiveDrawerViewState, SongBookState>() {

    override val state = MutableStateFlow(LiveDrawerViewState())
    override fun stateFlow(): MutableStateFlow<LiveDrawerViewState> = state

    /**
     * Only the status changes; the offset and other fields keep their current values.
     */
    private fun updateState(songBook: DrawerState) {
        BaseViewModel.mutableState(this).update { it.copy(state = songBook) }
    }

    /** The drawer's movements as the room screen's drawer reports them. */
    fun onDrawerEvent(event: DrawerEvent) {
        when (event) {
            is DrawerEvent.Slide -> BaseViewModel.mutableState(this).update { it.copy(offset = event.offset) }
            DrawerEvent.Opened -> updateState(DrawerState.DrawerStateOpen)
            DrawerEvent.Closed -> updateState(DrawerState.DrawerStateClosed)
        }
    }

    override fun handleIntent(intent: SongBookState) {
        when (intent) {
            is SongBookState.Loaded -> {
                updateState(intent.state)
            }
            else -> {}
        }
    }

}
