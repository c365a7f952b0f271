package com.app.hero.ui.page.live

import app.query.Cacheable
import com.app.hero.model.CachedModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import okhttp3.internal.closeQuietly

class ModelCollector<T>(
    private val downstream: FlowCollector<ResponseBody>,
    private val repository: RemoteRepository,
    private val config: RemoteRepository.RequestConfig
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast relies on ModelFlow supplying a Flow of ResponseBody.
        @Suppress("UNCHECKED_CAST") val response = value as ResponseBody
        // If parse throws, the finally block still runs and the exception propagates, so nothing
        // is emitted.
        val parsed = try {
            val parsed2 = RemoteRepository.parse(repository, response, config, ResponseBody::class.java)
            // Models parsed from a cached body are marked as cached
            if (parsed2 is CachedModel && response is Cacheable) {
                parsed2.setCached(true)
            }
            parsed2
        } finally {
            // The body is closed only when the target type is not the body type itself
            if (ResponseBody::class.java != ResponseBody::class.java) {
                response.closeQuietly()
            }
        }
        downstream.emit(parsed)
    }
}
