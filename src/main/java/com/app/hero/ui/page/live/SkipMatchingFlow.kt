/*
 * Wraps a source flow so each collection routes values through a new SkipMatchingCollector,
 * passing on only those that checkVipAlert rejects.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveAudioSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 跳过检查VIP事件
 */
class SkipMatchingFlow(
    private val source: Flow<LiveAudioSource>,
    private val model: LiveViewModel
) : Flow<LiveAudioSource> {
    override suspend fun collect(collector: FlowCollector<LiveAudioSource>) {
        source.collect(SkipMatchingCollector(collector, model))
    }
}
