/*
 * Pipes a ResponseBody flow through ModelCollector, which parses each body with
 * RemoteRepository.parse using the given config and marks CachedModel results as cached when the
 * body is Cacheable.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class ModelFlow(
    private val source: Flow<ResponseBody>,
    private val repository: RemoteRepository,
    private val config: RemoteRepository.RequestConfig
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        source.collect(ModelCollector(collector, repository, config))
    }
}
