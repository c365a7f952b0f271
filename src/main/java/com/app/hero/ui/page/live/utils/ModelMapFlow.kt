/*
 * Decodes each upstream response body into a BaseModel through RemoteRepository using the given
 * request mode, then emits it, handling responses one at a time in upstream order.
 */
package com.app.hero.ui.page.live.utils

import app.query.Cacheable
import com.app.hero.model.BaseModel
import com.app.hero.model.CachedModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import resource.ResourceCloser
import okhttp3.ResponseBody

internal class ModelMapFlow(
    private val upstream: Flow<ResponseBody>,
    private val repository: RemoteRepository, private val mode: RemoteRepository.RequestMode
) : Flow<BaseModel> {

    override suspend fun collect(collector: FlowCollector<BaseModel>) {
        upstream.collect { response ->
            val model = try {
                val decoded = RemoteRepository.decode(repository, response, mode, BaseModel::class.java)
                // Both checks must hold, so a CachedModel decoded from a response that is not
                // Cacheable is left unflagged.
                if (decoded is CachedModel && response is Cacheable) {
                    decoded.setFromCache(true)
                }
                decoded
            } finally {
                // The response is only kept open when it is itself the requested type
                if (BaseModel::class.java != ResponseBody::class.java) {
                    ResourceCloser.closeQuietly(response)
                }
            }
            // Emitting only after the try/finally means a decode exception ends collect without
            // emitting anything for that response.
            collector.emit(model)
        }
    }
}
