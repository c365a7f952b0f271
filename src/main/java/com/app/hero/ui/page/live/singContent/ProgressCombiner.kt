/*
 * Emits the live duration minus the live position, recomputed whenever either flow emits once both
 * have a value.
 */
package com.app.hero.ui.page.live.singContent

import com.app.hero.ui.page.live.LiveViewState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

internal object ProgressCombiner : suspend (FlowCollector<Float>, LiveViewState) -> Unit {

    override suspend fun invoke(downstream: FlowCollector<Float>, state: LiveViewState) {
        // For example, duration 180 and position 45 emit 135; emitAll keeps collecting until the
        // combined flow ends.
        downstream.emitAll(
            combine(
                state.liveDuration,
                state.livePosition,
                DifferenceCombiner::combine
            )
        )
    }
}
