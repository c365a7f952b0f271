package com.app.hero.ui.page.live

import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each upstream ResponseBody is parsed into a BaseModel using the given requestMode.
 */
class ModelMapFlow(
    private val upstream: Flow<Any?>,
    private val repository: RemoteRepository,
    private val requestMode: RemoteRepository.RequestMode
) : Flow<BaseModel> {
    override suspend fun collect(collector: FlowCollector<BaseModel>) {
        upstream.collect(ModelMapCollector(collector, repository, requestMode))
    }
}
