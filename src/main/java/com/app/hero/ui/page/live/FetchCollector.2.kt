package com.app.hero.ui.page.live

import app.query.p_2
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import om.f0_2

class FetchCollector<T>(
    private val downstream: FlowCollector<f0_2>,
    private val queryParams: p_2?,
    private val count: Int?,
    private val repository: RemoteRepository,
    private val flag: Boolean?
) : FlowCollector<T> {
    /**
     * Emits exactly one result per query string; a failing service call propagates and nothing is
     * emitted.
     */
    override suspend fun emit(value: T) {
        // The cast holds because FetchFlow2 feeds this collector from a Flow<String>.
        @Suppress("UNCHECKED_CAST") val query = value as String
        val service = repository.apiService
        // When both queryParams and count are set this branch wins; a null flag is treated as
        // false.
        val result = if (queryParams != null && count != null) {
            service.e(query, queryParams, count, flag ?: false)
        } else if (queryParams != null) {
            // The request method registered for the query decides which service call is used
            val getFn: suspend (String, Map<String, Any?>) -> f0_2 =
                when (RemoteRepository.modeOf(repository, query)) {
                    RemoteRepository.Method.standard() -> StreamingFunctionReference(service)::invoke
                    else -> RemoteGetReference(service)::invoke
                }
            getFn(query, queryParams)
        } else if (count != null) {
            service.m(query, count, flag ?: false)
        } else {
            service.d(query)
        }
        downstream.emit(result)
    }
}
