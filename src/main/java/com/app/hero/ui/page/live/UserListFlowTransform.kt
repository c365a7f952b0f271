/*
 * Re-emits each userPreview track list into the collector. A StateFlow never completes, so emitAll
 * suspends until its coroutine is cancelled.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.TrackInfo
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class UserListFlowTransform : suspend (FlowCollector<List<TrackInfo>>, LiveViewState) ->
Unit {
    override suspend fun invoke(
        collector: FlowCollector<List<TrackInfo>>,
        state: LiveViewState
    ) {
        collector.emitAll(state.userPreview)
    }

}
