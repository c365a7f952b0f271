/*
 * A cold Flow of response bodies: each collection runs upstream through a new FetchCollector, so
 * every upstream params value triggers one request.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.query.RequestParams
import okhttp3.ResponseBody

class FetchFlow(
    private val upstream: Flow<RequestParams>,
    private val encrypt: Boolean,
    private val repository: RemoteRepository,
    private val path: String,
    private val version: Int?,
    private val cacheEnabled: Boolean?
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        // version is handed over as FetchCollector's pageIndex and cacheEnabled as its
        // allowCancel.
        upstream.collect(
            FetchCollector(
                collector,
                encrypt,
                repository,
                path,
                version,
                cacheEnabled
            )
        )
    }
}
