/*
 * Wraps an ActionState flow so collectors see only Playing states, filtering on each collect call
 * through PlayingFilter.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.ActionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlayingStateFlow(private val source: Flow<ActionState>) : Flow<ActionState> {
    override suspend fun collect(collector: FlowCollector<ActionState>) {
        source.collect(PlayingFilter(collector))
    }
}
