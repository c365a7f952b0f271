package com.app.hero.ui.page.live

import app.query.QueryParams
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import om.f0_2

class FetchFlow2(
    private val source: Flow<String>,
    private val queryParams: QueryParams?,
    private val count: Int?,
    private val repository: RemoteRepository,
    private val flag: Boolean?
) : Flow<f0_2> {
    /**
     * Each collect re-collects source; requests run one at a time because each emit suspends until
     * downstream returns.
     */
    override suspend fun collect(collector: FlowCollector<f0_2>) {
        source.collect(LiveRequestCollector({ collector.emit(f0_2(it)) }, queryParams, count, repository, flag))
    }
}
