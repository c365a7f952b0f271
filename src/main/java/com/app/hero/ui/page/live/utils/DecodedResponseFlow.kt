/*
 * Wraps a flow of response bodies so each one goes through the repository's decode step before it
 * reaches the collector, one output per input, in upstream order.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class DecodedResponseFlow(
    private val upstream: Flow<ResponseBody>,
    private val repository: RemoteRepository
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        upstream.collect { value ->
            val decoded = repository.decode(value)
            collector.emit(decoded)
        }
    }
}
