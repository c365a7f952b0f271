/*
 * Sends one HTTP request per upstream RequestParams to the fixed url through repository.service
 * and emits each raw ResponseBody, neither decoding nor closing it. Params that are not sent as a
 * query are serialized, optionally encrypted, then sent by PUT, POST or a timed POST depending on
 * id and the url's method.
 */
package com.app.hero.ui.page.live.utils

import app.query.QueryParams
import app.query.RequestParams
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

internal class RemoteFetchFlow(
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
                // Encryption runs after serialization, so the encrypted body replaces the plain
                // one for whichever verb follows; encrypted QueryParams also take this path
                // instead of GET.
                if (encrypt) {
                    body = RemoteRepository.encrypt(repository, body)
                }
                // A non-null id always selects postWithTimeout, even when the url maps to PUT, and
                // a null cache is passed there as false.
                if (id == null) {
                    if (RemoteRepository.methodOf(repository, url) == RemoteRepository.Method.PUT) {
                        repository.service.put(url, body)
                    } else {
                        repository.service.post(url, body)
                    }
                } else {
                    repository.service.postWithTimeout(url, body, id, cache == true)
                }
            }
            collector.emit(response)
        }
    }
}
