/*
 * Adapts paging data of chat envelopes into paging data of TrackInfo by mapping each item through
 * a new UserInfoLoader, then forwards the mapped data to the wrapped collector.
 */
package com.app.hero.ui.page.live.utils

import app.chat.model.SongItem as ChatEnvelope
import com.app.hero.model.TrackInfo
import kotlinx.coroutines.flow.FlowCollector
import androidx.paging.PagingData
import androidx.paging.map

internal class FlowMapEmitter(
    private val collector: FlowCollector<PagingData<TrackInfo>>,
    private val sdk: OkeLiveSdk,
) : FlowCollector<PagingData<ChatEnvelope>> {
    override suspend fun emit(value: PagingData<ChatEnvelope>) {
        collector.emit(
            value.map {
                val loader = UserInfoLoader(sdk)
                loader.invoke(it)
            }
        )
    }
}
