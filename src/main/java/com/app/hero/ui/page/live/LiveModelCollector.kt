package com.app.hero.ui.page.live

import app.query.Cacheable
import com.app.hero.model.CachedModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import resource.ResourceCloser

internal class LiveModelCollector<T>(
    private val downstream: FlowCollector<Me>,
    private val repository: RemoteRepository,
    private val config: RemoteRepository.RequestConfig,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val result = value as ResponseBody
        // The finally block closes the response whether parsing succeeds or throws, unless Me is
        // ResponseBody.
        val parsed = try {
            val model = repository.parse(result, config, Me::class.java)
            // Models built from a cached response are flagged as such
            if (model is CachedModel && result is Cacheable) {
                model.setFromCache(true)
            }
            model
        } finally {
            if (Me::class != ResponseBody::class) {
                ResourceCloser.close(result)
            }
        }
        // The emit comes after the finally block, so the response has already been closed when
        // downstream receives the model.
        downstream.emit(parsed)
    }
}
