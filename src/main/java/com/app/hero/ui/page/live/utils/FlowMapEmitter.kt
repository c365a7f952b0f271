package com.app.hero.ui.page.live.utils

import app.chat.model.SongItem as ChatEnvelope
import com.app.hero.model.TrackInfo
import kotlinx.coroutines.flow.FlowCollector
import app.paging.Resource
import resource.map

internal class FlowMapEmitter(
    private val collector: FlowCollector<Resource<TrackInfo>>,
    private val sdk: OkeLiveSdk,
) : FlowCollector<Resource<ChatEnvelope>> {
    override suspend fun emit(value: Resource<ChatEnvelope>) {
        collector.emit(
            value.map {
                // A new loader per envelope; it holds only sdk, so nothing carries over between
                // emissions.
                val loader = UserInfoLoader(sdk)
                loader.invoke(it)
            }
        )
    }
}
