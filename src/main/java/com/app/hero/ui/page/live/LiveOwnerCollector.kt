package com.app.hero.ui.page.live

import app.query.Cacheable
import com.app.hero.model.CachedModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import resource.ResourceCloser

internal class LiveOwnerCollector<T>(
    private val downstream: FlowCollector<SongList>,
    private val repository: RemoteRepository,
    private val config: RemoteRepository.RequestConfig,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val result = value as ResponseBody
        val parsed = try {
            val model = repository.parse(
                result,
                config,
                SongList::class.java,
            )
            // Models built from a cached response are flagged as such
            if (model is CachedModel && result is Cacheable) {
                model.setFromCache(true)
            }
            model
        } finally {
            // SongList and ResponseBody are different classes, so this check always holds
            // and the response is closed on success or failure.
            if (SongList::class != ResponseBody::class) {
                ResourceCloser.close(result)
            }
        }
        // The emit comes after the close, so downstream never receives the open response.
        downstream.emit(parsed)
    }
}
