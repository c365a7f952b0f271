/*
 * Turns each upstream string into one apiService request and emits the response body downstream.
 * Which call is used depends only on whether params and page were supplied.
 */
package com.app.hero.ui.page.live

import app.query.QueryParams
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class LiveRequestCollector(
    private val collector: FlowCollector<ResponseBody>,
    private val params: QueryParams?,
    private val page: Int?,
    private val repository: RemoteRepository,
    private val forceRefresh: Boolean?,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val p = params
        val pg = page
        // A forceRefresh of null is treated as false because only an explicit true passes the ==
        // true test.
        val response = if (p != null && pg != null) {
            repository.apiService.queryWithParams(value, p, pg, forceRefresh == true)
        } else if (p != null) {
            // For example, with params set, page null and resolveMode returning STREAMING, the
            // call becomes streaming(value, params); any other mode falls back to get.
            val mode = RemoteRepository.resolveMode(repository, value)
            if (mode == RemoteRepository.Method.STREAMING) {
                repository.apiService.streaming(value, p)
            } else {
                repository.apiService.get(value, p)
            }
        } else if (pg != null) {
            repository.apiService.fetchWithType(value, pg, forceRefresh == true)
        } else {
            repository.apiService.fetch(value)
        }
        collector.emit(response)
    }
}
