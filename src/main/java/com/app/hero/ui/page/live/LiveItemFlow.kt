/*
 * Wraps a flow of request parameters so that collecting it makes one remote call per emitted value
 * and yields the response bodies. Nothing is sent until collect runs.
 */
package com.app.hero.ui.page.live

import app.query.RequestParams
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

internal class LiveItemFlow(
    private val source: Flow<RequestParams>,
    private val compressed: Boolean,
    private val repository: RemoteRepository,
    private val key: String,
    private val pageSize: Int?,
    private val forceRefresh: Boolean?,
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        // Each collection re-collects the source with a new LiveItemCollector.
        source.collect(
            LiveItemCollector(
                collector,
                compressed,
                repository,
                key,
                pageSize,
                forceRefresh,
            ),
        )
    }
}
