package com.app.hero.ui.page.live.utils

import com.app.hero.ui.page.live.LiveInfo
import java.io.Closeable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * The room's player control (LiveInfo.hasPlayerControl) while a song plays: each main volume the
 * room takes goes to [statsMerger], which applies it to the engine's player; close ends it.
 */
class BannerStyle(
    scope: CoroutineScope,
    private val room: LiveInfo,
    volumeFlow: Flow<Float>,
    private val analytics: LiveRoomMessageSender,
    private val statsMerger: (Float) -> Unit,
) : Closeable {
    private val job = scope.launch { volumeFlow.collect { statsMerger(it) } }

    override fun close() = job.cancel()
}
