/*
 * Parses each upstream response body into a BlackUserIdList using RemoteRepository.parseResponse
 * with the configured mode. It marks a cached result, closes the body, and then hands the list to
 * the wrapped collector.
 */
package com.app.hero.ui.page.live

import app.query.Cacheable
import com.app.hero.model.CachedModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import resource.ResourceCloser
import okhttp3.ResponseBody

class DetailCollector(
    private val collector: FlowCollector<BlackUserIdList>,
    private val repository: RemoteRepository,
    private val mode: RemoteRepository.RequestMode,
) : FlowCollector<ResponseBody> {
    override suspend fun emit(value: ResponseBody) {
        // The body is closed in finally even when parsing throws, in which case the exception
        // propagates and nothing is emitted downstream.
        val result = try {
            val model = RemoteRepository.parseResponse(repository, value, mode, BlackUserIdList::class.java)
            // The from-cache flag is set only when the parsed model is a CachedModel and the raw
            // body is Cacheable.
            if (model is CachedModel && value is Cacheable) model.setFromCache(true)
            model
        } finally {
            if (BlackUserIdList::class.java != ResponseBody::class.java) {
                ResourceCloser.close(value)
            }
        }
        collector.emit(result)
    }
}
