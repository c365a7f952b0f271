/*
 * Forwards only SongMessage values to the downstream collector and drops every other value, null
 * included.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.SongMessage
import kotlinx.coroutines.flow.FlowCollector

class LiveFilterCollector(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is SongMessage) downstream.emit(value)
    }
}
