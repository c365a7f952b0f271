/*
 * Presents any flow as a flow of Me by converting each value during collection; a conversion
 * exception stops the collection.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LiveMappedFlow(
    private val source: Flow<Any?>,
    private val repository: RemoteRepository,
) : Flow<Me> {
    override suspend fun collect(collector: FlowCollector<Me>) {
        source.collect(LiveMappedCollector(collector, repository))
    }
}
