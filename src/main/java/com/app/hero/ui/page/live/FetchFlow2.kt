/*
 * Feeds each string from the source flow into a LiveRequestCollector, passing the query params,
 * count, repository and flag through unchanged, nulls included.
 */
package com.app.hero.ui.page.live

import app.query.QueryParams
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class FetchFlow2(
    private val source: Flow<String>,
    private val queryParams: QueryParams?,
    private val count: Int?,
    private val repository: RemoteRepository,
    private val flag: Boolean?
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        // The lambda relays LiveRequestCollector's output to the outer collector.
        source.collect(LiveRequestCollector({ collector.emit(it) }, queryParams, count, repository, flag))
    }
}
