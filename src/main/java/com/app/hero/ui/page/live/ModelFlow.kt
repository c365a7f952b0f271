package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import om.f0_2

class ModelFlow(
    private val source: Flow<f0_2>,
    private val repository: RemoteRepository,
    private val config: RemoteRepository.RequestConfig
) : Flow<f0_2> {
    /**
     * Each collect re-collects source; every response is parsed and emitted before the next is
     * taken.
     */
    override suspend fun collect(collector: FlowCollector<f0_2>) {
        source.collect(ModelCollector(collector, repository, config))
    }
}
