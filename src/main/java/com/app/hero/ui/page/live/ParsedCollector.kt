/*
 * Receives raw response bodies, parses each into RoomAdPointInfo through the repository in the
 * given request mode, flags cached results, closes the body and forwards the model downstream.
 */
package com.app.hero.ui.page.live

import app.query.Cacheable
import com.app.hero.model.CachedModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import resource.ResourceCloser
import okhttp3.ResponseBody

class ParsedCollector<T>(
    private val downstream: FlowCollector<RoomAdPointInfo>,
    private val repo: RemoteRepository,
    private val mode: RemoteRepository.RequestMode,
) : FlowCollector<T> {
	override suspend fun emit(value: T) {
    // Every upstream value must be a ResponseBody; any other value fails here with a
    // ClassCastException.
    val input = value as ResponseBody
    var runtimeModel: Any? = null
    try {
        val result = repo.parseBody(input, mode, RoomAdPointInfo::class.java)
        runtimeModel = result
        // The cache flag is set only when both the parsed model and the raw input carry the cache
        // types.
        if (result is CachedModel && input is Cacheable) {
            result.setFromCache(true)
        }
    } finally {
        // The response is only kept open when the raw response itself is the requested type
        if ((RoomAdPointInfo::class.java as Class<*>) != ResponseBody::class.java) {
            ResourceCloser.closeQuietly(input)
        }
    }
    // Reached only after parsing succeeds; if parseBody throws, the finally step still runs and
    // nothing is emitted.
    downstream.emit(runtimeModel as RoomAdPointInfo)
}
}
