/*
 * Wraps a flow of ResponseBody values, and each collect call puts a new RemoteMappingCollector on
 * the upstream. That collector parses each body with parseResponse, marks cached results, closes
 * the body and only then emits the model downstream. If parsing throws, the exception leaves
 * collect and nothing is emitted for that body.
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

/**
 * Turns each ResponseBody into a BaseModel through RemoteRepository.parseResponse, keeping upstream
 * order.
 */
class RemoteMappingFlow(
    private val upstream: Flow<ResponseBody>,
    private val repository: RemoteRepository,
    private val requestMode: RemoteRepository.RequestMode,
) : Flow<BaseModel> {

    override suspend fun collect(collector: FlowCollector<BaseModel>) {
        upstream.collect(RemoteMappingCollector(collector, repository, requestMode))
    }

    class RemoteMappingCollector(
        private val downstream: FlowCollector<BaseModel>,
        private val repository: RemoteRepository,
        private val requestMode: RemoteRepository.RequestMode,
    ) : FlowCollector<ResponseBody> {

        override suspend fun emit(value: ResponseBody) {
            val result = try {
                RemoteRepository.parseResponse(
                    repository,
                    value,
                    requestMode,
                    BaseModel::class.java
                ).apply {
                    // The cache flag is set only when the parsed result is a CachedModel and the
                    // body itself is Cacheable; any other result is passed on exactly as parsed.
                    if (this is CachedModel) {
                        (value as? Cacheable)?.let { setFromCache(true) }
                    }
                }
            } finally {
                // The response is always released once it has been parsed
                if (BaseModel::class.java != ResponseBody::class.java) {
                    // Because this runs in finally, the body is closed even when parsing throws,
                    // and it is already closed by the time the model is emitted.
                    ResourceCloser.closeQuietly(value)
                }
            }

            downstream.emit(result)
        }
    }
}
