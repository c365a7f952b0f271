/*
 * Exposes a response-body flow as a BaseModel flow: collecting it collects the source and sends
 * every body through a new ModelMappingCollector tied to the caller's collector.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class ModelMappingFlow(
    private val source: Flow<ResponseBody>,
    private val repository: RemoteRepository,
    private val mode: RemoteRepository.RequestMode,
) : Flow<BaseModel> {
    override suspend fun collect(collector: FlowCollector<BaseModel>) {
        source.collect(ModelMappingCollector(collector, repository, mode))
    }
}
