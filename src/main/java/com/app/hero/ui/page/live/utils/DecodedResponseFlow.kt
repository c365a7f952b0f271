package com.app.hero.ui.page.live.utils

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import response.ApiResponse

/**
 * Emits exactly one decoded value per upstream value, keeping upstream order.
 */
class DecodedResponseFlow(
    private val upstream: Flow<ApiResponse>,
    private val repository: RemoteRepository
) : Flow<ApiResponse> {
    override suspend fun collect(collector: FlowCollector<ApiResponse>) {
        upstream.collect { value ->
            val decoded = repository.decode(value)
            collector.emit(decoded)
        }
    }
}
