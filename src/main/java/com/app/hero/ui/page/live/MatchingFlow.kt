/*
 * Wraps a source flow so that each collection routes its values through a new MatchingCollector,
 * keeping only those that checkVipAlert accepts.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveAudioSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 检查VIP事件
 */
class MatchingFlow(
    private val source: Flow<LiveAudioSource>,
    private val model: LiveViewModel
) : Flow<LiveAudioSource> {
    override suspend fun collect(collector: FlowCollector<LiveAudioSource>) {
        source.collect(MatchingCollector(collector, model))
    }
}
