/*
 * Adapts a flow of response bodies into a flow of BlackUserIdList: every collect call collects the
 * source again, passing each body through a DetailCollector bound to the downstream collector.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class DetailFlow(
    private val source: Flow<ResponseBody>,
    private val repository: RemoteRepository,
    private val mode: RemoteRepository.RequestMode,
) : Flow<BlackUserIdList> {
    override suspend fun collect(collector: FlowCollector<BlackUserIdList>) {
        source.collect(DetailCollector(collector, repository, mode))
    }
}
