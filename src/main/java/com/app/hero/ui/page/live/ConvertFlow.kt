/*
 * Wraps a ResponseBody flow so that each collection collects the source through a
 * ConvertCollector, which converts elements lazily, one at a time.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class ConvertFlow(
    private val source: Flow<ResponseBody>,
    private val repository: RemoteRepository
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        source.collect(ConvertCollector(collector, repository))
    }
}
