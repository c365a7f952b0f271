/*
 * Turns each request value from the upstream flow into one remote call and forwards that call's
 * response body downstream, one result per value, in order. Uncompressed QueryParams are posted as
 * they are; all other payloads are encoded, compressed when asked, then sent by PUT, POST or a
 * paged send.
 */
package com.app.hero.ui.page.live

import app.query.QueryParams
import app.query.RequestParams
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

internal class LiveItemCollector<T>(
    private val downstream: FlowCollector<ResponseBody>,
    private val compressed: Boolean,
    private val repository: RemoteRepository,
    private val key: String,
    private val pageSize: Int?,
    private val forceRefresh: Boolean?,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value that is not RequestParams throws ClassCastException here and ends the
        // collection.
        val payload = value as RequestParams
        if (!compressed && payload is QueryParams) {
            val result = repository.api.postQuery(key, payload)
            downstream.emit(result)
        } else {
            val bytes = repository.encodeBody(payload).let { encoded ->
                if (compressed) {
                    repository.compress(encoded)
                } else {
                    encoded
                }
            }
            if (pageSize == null) {
                val mode = repository.modeOf(key)
                // Without a page size, the method registered for the key decides: PUT uses putBody
                // and every other mode falls back to POST.
                val result = if (mode == RemoteRepository.Method.PUT) {
                    repository.api.putBody(key, bytes)
                } else {
                    repository.api.postBody(key, bytes)
                }
                downstream.emit(result)
            } else {
                // A null forceRefresh is sent as false.
                val result = repository.api.sendBody(
                    key,
                    bytes,
                    pageSize,
                    forceRefresh == true,
                )
                downstream.emit(result)
            }
        }
    }
}
