/*
 * Maps each upstream value, of any type, through RemoteRepository.decodeResponse and emits the
 * resulting BaseModel in upstream order; a decode exception ends collection.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ResponseDecodeFlow(
    private val upstream: Flow<Any>, private val repository: RemoteRepository
) : Flow<BaseModel> {

    override suspend fun collect(collector: FlowCollector<BaseModel>) {
        upstream.collect { value ->
            collector.emit(RemoteRepository.decodeResponse(repository, value))
        }
    }
}
