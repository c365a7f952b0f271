/*
 * A Flow that, on each collect, collects the chat-envelope paging source through a FlowMapEmitter,
 * so the collector receives TrackInfo paging data instead.
 */
package com.app.hero.ui.page.live.utils

import app.chat.model.SongItem as ChatEnvelope
import com.app.hero.model.TrackInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.paging.PagingData

internal class SongStateFlow(
    private val source: Flow<PagingData<ChatEnvelope>>,
    private val sdk: OkeLiveSdk,
) : Flow<PagingData<TrackInfo>> {
    override suspend fun collect(collector: FlowCollector<PagingData<TrackInfo>>) {
        source.collect(FlowMapEmitter(collector, sdk))
    }
}
