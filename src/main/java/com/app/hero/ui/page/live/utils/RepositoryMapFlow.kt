/*
 * Applies RemoteRepository.transform to every model from upstream, in upstream order, through a
 * collector created for each collect call. Downstream receives the transformed model in place of
 * the original.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RepositoryMapFlow(
    private val upstream: Flow<BaseModel>,
    private val repository: RemoteRepository,
) : Flow<BaseModel> {

    override suspend fun collect(collector: FlowCollector<BaseModel>) {
        upstream.collect(RepositoryMapCollector(collector, repository))
    }

    class RepositoryMapCollector(
        private val downstream: FlowCollector<BaseModel>,
        private val repository: RemoteRepository,
    ) : FlowCollector<BaseModel> {

        /**
         * Models are transformed and emitted one at a time, so a suspending downstream also holds
         * back the upstream.
         */
        override suspend fun emit(value: BaseModel) {
            downstream.emit(RemoteRepository.transform(repository, value))
        }
    }
}
