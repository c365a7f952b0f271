/*
 * Parses each upstream response body through the repository in the configured request mode and
 * emits the result, marking it cached when the result is a CachedModel and the source response is
 * Cacheable.
 */
package com.app.hero.ui.page.live.utils

import app.query.Cacheable
import com.app.hero.model.CachedModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import resource.ResourceCloser
import okhttp3.ResponseBody

class ParsedResponseFlow(
    private val upstream: Flow<ResponseBody>,
    private val repository: RemoteRepository,
    private val mode: RemoteRepository.RequestMode
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        upstream.collect { response ->
            val data = try {
                // If parse throws, the finally block still runs and the exception leaves collect,
                // so nothing is emitted for that response.
                val result =
                    repository.parse(
                        response,
                        mode,
                        ResponseBody::class.java
                    )
                // Both checks must hold; a CachedModel parsed from a response that is not
                // Cacheable is emitted unmarked.
                if (result is CachedModel && response is Cacheable) {
                    result.markCached(true)
                }
                result
            } finally {
                // The raw response is only closed when it was converted to another type
                if (ResponseBody::class.java != ResponseBody::class.java) {
                    ResourceCloser.closeQuietly(response)
                }
            }
            collector.emit(data)
        }
    }
}
