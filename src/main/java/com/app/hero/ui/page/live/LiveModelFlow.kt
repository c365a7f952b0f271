package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

/**
 * Each ResponseBody from the source is parsed into one Me, in source order.
 */
internal class LiveModelFlow(
    private val source: Flow<ResponseBody>,
    private val repository: RemoteRepository,
    private val config: RemoteRepository.RequestConfig,
) : Flow<Me> {
    override suspend fun collect(collector: FlowCollector<Me>) {
        source.collect(
            LiveModelCollector(
                collector,
                repository,
                config,
            ),
        )
    }
}
