/*
 * Builds a cold flow of response bodies from a flow of keys. Each collection re-collects the
 * source and routes every key through a LivePageCollector that holds the same params, page size
 * and refresh flag.
 */
package com.app.hero.ui.page.live

import app.query.QueryParams
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

internal class LivePageFlow(
    private val source: Flow<String>,
    private val params: QueryParams?,
    private val pageSize: Int?,
    private val repository: RemoteRepository,
    private val forceRefresh: Boolean?,
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        source.collect(
            LivePageCollector(
                collector,
                params,
                pageSize,
                repository,
                forceRefresh,
            ),
        )
    }
}
