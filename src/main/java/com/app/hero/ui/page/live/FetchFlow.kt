package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.query.RequestParams
import response.ApiResponse

/**
 * Each upstream RequestParams produces exactly one request to path. Responses are emitted one at a
 * time in upstream order.
 */
class FetchFlow(
    private val upstream: Flow<RequestParams>,
    private val encrypt: Boolean,
    private val repository: RemoteRepository,
    private val path: String,
    private val version: Int?,
    private val cacheEnabled: Boolean?
) : Flow<ApiResponse> {
    override suspend fun collect(collector: FlowCollector<ApiResponse>) {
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
