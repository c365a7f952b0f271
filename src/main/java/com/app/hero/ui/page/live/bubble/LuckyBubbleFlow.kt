package com.app.hero.ui.page.live.bubble

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The lucky bubble configs (RoomConfig) among the room's [events]; everything else is dropped. */
class LuckyBubbleFlow<T : Any>(private val events: Flow<T>) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        events.collect(LuckyBubbleCollector(collector))
    }
}
