/*
 * Flow that maps every upstream value to a BlackUserIdList; each collect wraps the caller's
 * collector in a fresh ItemMapCollector sharing the repository.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ItemMapFlow(
    private val upstream: Flow<Any?>,
    private val repository: RemoteRepository
) : Flow<BlackUserIdList> {
    override suspend fun collect(collector: FlowCollector<BlackUserIdList>) {
        upstream.collect(ItemMapCollector(collector, repository))
    }
}
