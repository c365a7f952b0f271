/*
 * Sits between a flow and its real collector as a type filter, so only some upstream emissions
 * reach downstream.
 */
package com.app.hero.ui.page.live.bubble

import com.app.hero.ui.page.live.utils.RoomConfig
import kotlinx.coroutines.flow.FlowCollector

// Forwards only RoomConfig values to the downstream collector.
class LuckyBubbleCollector<T>(private val downstream: FlowCollector<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any other value is dropped and downstream is never called for it.
        when (value) {
            is RoomConfig -> {
                downstream.emit(value)
            }

            else -> {}
        }
    }
}
