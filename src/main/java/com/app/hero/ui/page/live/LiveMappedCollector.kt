/*
 * Converts each upstream value to Me through the repository and emits it downstream, one for one,
 * in order.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector

internal class LiveMappedCollector<T>(
    private val downstream: FlowCollector<Me>,
    private val repository: RemoteRepository,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val mapped = repository.convert<Me>(value)
        downstream.emit(mapped)
    }
}
