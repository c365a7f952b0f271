package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import om.f0_2

class ConvertFlow(
    private val source: Flow<f0_2>,
    private val repository: RemoteRepository
) : Flow<f0_2> {
    /**
     * Each collect restarts source; conversion happens inside the collector's coroutine without
     * buffering.
     */
    override suspend fun collect(collector: FlowCollector<f0_2>) {
        source.collect(ConvertCollector(collector, repository))
    }
}
