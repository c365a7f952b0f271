/*
 * Forwards every livePosition value to the downstream collector and suspends until that flow
 * completes.
 */
package com.app.hero.ui.page.live.singContent

import com.app.hero.ui.page.live.LiveViewState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal object ProgressEmitter : suspend (FlowCollector<Float>, LiveViewState) -> Unit {

    override suspend fun invoke(downstream: FlowCollector<Float>, state: LiveViewState) {
        downstream.emitAll(state.livePosition)
    }
}
