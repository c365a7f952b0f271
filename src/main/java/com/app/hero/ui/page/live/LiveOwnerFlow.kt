package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

/**
 * Each ResponseBody from the source becomes one SongList, in order; a parse exception
 * ends collection.
 */
internal class LiveOwnerFlow(
    private val source: Flow<ResponseBody>,
    private val repository: RemoteRepository,
    private val config: RemoteRepository.RequestConfig,
) : Flow<SongList> {
    override suspend fun collect(collector: FlowCollector<SongList>) {
        source.collect(
            LiveOwnerCollector(
                collector,
                repository,
                config,
            ),
        )
    }
}
