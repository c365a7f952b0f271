/*
 * Forwards the song flow for the SDK's current room into a given collector.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * 将房间数据流发送给收集器
 */
internal class RoomSongCollector(private val sdk: OkeLiveSdk) {

    /**
     * Suspends until the flow completes, and reads the room id at each call.
     */
    suspend operator fun invoke(collector: FlowCollector<Any?>, songId: String) {
        collector.emitAll(
            sdk.liveDao.songFlow(
                sdk.getRoomId(), songId
            )
        )
    }
}
