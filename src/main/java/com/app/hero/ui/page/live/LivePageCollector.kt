/*
 * Treats each upstream string as a request key and makes one read call per key, forwarding the
 * response body. The call depends only on which of params and page size were given: both give
 * getPage, params alone give get or getStream, page size alone gives getList, and neither gives
 * getInfo.
 */
package com.app.hero.ui.page.live

import app.query.QueryParams
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

internal class LivePageCollector<T>(
    private val downstream: FlowCollector<ResponseBody>,
    private val params: QueryParams?,
    private val pageSize: Int?,
    private val repository: RemoteRepository,
    private val forceRefresh: Boolean?,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value that is not a String throws ClassCastException here.
        val key = value as String
        if (params != null && pageSize != null) {
            // A null forceRefresh is passed as false, here and in getList.
            val result = repository.api.getPage(
                key,
                params,
                pageSize,
                forceRefresh == true,
            )
            downstream.emit(result)
        } else if (params != null) {
            val mode = repository.modeOf(key)
            // The request method registered for the key picks the API call
            val fn = if (mode == RemoteRepository.Method.STREAMING) {
                repository.api::getStream
            } else {
                repository.api::get
            }
            val result = fn(key, params)
            downstream.emit(result)
        } else if (pageSize != null) {
            val result = repository.api.getList(
                key,
                pageSize,
                forceRefresh == true,
            )
            downstream.emit(result)
        } else {
            val result = repository.api.getInfo(key)
            downstream.emit(result)
        }
    }
}
