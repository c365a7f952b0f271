/*
 * Turns each request-parameter object from an upstream flow into one network call against a fixed
 * URL and emits the response body. Collection is sequential: the next request is sent only after
 * the downstream collector has handled the previous emission.
 */
package com.app.hero.ui.page.live.utils

import app.query.QueryParams
import app.query.RequestParams
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class FetchFlow(
    private val upstream: Flow<RequestParams>,
    private val compressed: Boolean,
    private val repository: RemoteRepository,
    private val url: String,
    private val code: Int?,
    private val flag: Boolean?
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        upstream.collect { requestParams ->
            // Uncompressed query parameters go as a map; everything else is sent as a body
            val response = if (!compressed && requestParams is QueryParams) {
                repository.apiService.get(
                    url,
                    requestParams
                )
            } else {
                var bytes = repository.serialize(requestParams)
                if (compressed) {
                    bytes = repository.compress(bytes)
                }
                // A non-null code selects the timed POST; otherwise the repository's method for
                // this URL picks PUT, and any other method falls back to POST.
                if (code == null) {
                    if (repository.methodOf(url) == RemoteRepository.Method.PUT) {
                        repository.apiService.put(url, bytes)
                    } else {
                        repository.apiService.post(url, bytes)
                    }
                } else {
                    // A null flag is passed as false, since only an explicit true compares equal
                    // here.
                    repository.apiService.postWithTimeout(
                        url,
                        bytes,
                        code,
                        true == flag
                    )
                }
            }
            collector.emit(response)
        }
    }
}
