/*
 * Flow of BaseModel values from any upstream: every collect routes upstream items through a new
 * RemoteMapCollector, so conversion runs lazily per item.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RemoteMapFlow(
    private val upstream: Flow<Any?>,
    private val repository: RemoteRepository
) : Flow<BaseModel> {
    override suspend fun collect(collector: FlowCollector<BaseModel>) {
        upstream.collect(RemoteMapCollector(collector, repository))
    }
}
