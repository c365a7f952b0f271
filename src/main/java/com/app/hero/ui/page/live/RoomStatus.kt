package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.NetworkState
import kotlinx.coroutines.flow.StateFlow

/** The room connection as RoomStateCollector checks it. */
internal object RoomStatus {
    /** True while the room connection is up. */
    fun check(state: NetworkState): Boolean = state == NetworkState.Connected
}

/** The room connection's state, which RoomStateCollector checks. */
internal fun LiveViewModel.roomStatusFlow(): StateFlow<NetworkState> = networkState

/** Hands a page event to the view model. */
internal fun LiveViewModel.sendEvent(event: LiveEvent) = handleEvent(event)

/** The room screen's view model, for the collectors outside the activity. */
internal fun LiveActivity.Launcher.liveViewModelStatic(activity: LiveActivity): LiveViewModel = activity.liveViewModel
