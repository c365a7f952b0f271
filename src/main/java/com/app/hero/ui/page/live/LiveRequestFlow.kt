/*
 * Wraps a string flow so that every collection re-collects the source through a fresh
 * LiveRequestCollector. Each emitted string becomes one request that uses the params, page and
 * forceRefresh fixed here.
 */
package com.app.hero.ui.page.live

import app.query.QueryParams
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class LiveRequestFlow(
    private val source: Flow<String>,
    private val params: QueryParams?,
    private val page: Int?,
    private val repository: RemoteRepository,
    private val forceRefresh: Boolean?,
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        source.collect(LiveRequestCollector(collector, params, page, repository, forceRefresh))
    }
}
