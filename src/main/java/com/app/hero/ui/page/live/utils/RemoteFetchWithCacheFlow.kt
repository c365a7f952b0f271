/*
 * Runs the same request dispatch as RemoteFetchFlow: each upstream RequestParams becomes one
 * request to url, and its ResponseBody is emitted undecoded and unclosed, in upstream order.
 */
package com.app.hero.ui.page.live.utils

import app.query.QueryParams
import app.query.RequestParams
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

internal class RemoteFetchWithCacheFlow(
    private val upstream: Flow<RequestParams>, private val encrypt: Boolean,
    private val repository: RemoteRepository, private val url: String,
    private val id: Int?, private val cache: Boolean?
) : Flow<ResponseBody> {

    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        upstream.collect { params ->
            // Unencrypted query maps are passed as-is; everything else is sent as a serialized body
            val response = if (!encrypt && params is QueryParams) {
                repository.service.get(url, params)
            } else {
                var body = RemoteRepository.toBody(repository, params)
                if (encrypt) {
                    body = RemoteRepository.encrypt(repository, body)
                }
                if (id == null) {
                    if (RemoteRepository.methodOf(repository, url) == RemoteRepository.Method.PUT) {
                        repository.service.put(url, body)
                    } else {
                        repository.service.post(url, body)
                    }
                } else {
                    // cache == true maps both null and false to false, so only an explicit true
                    // reaches postWithTimeout as true.
                    repository.service.postWithTimeout(url, body, id, cache == true)
                }
            }
            collector.emit(response)
        }
    }
}
