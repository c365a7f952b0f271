/*
 * Works the opposite way to MatchingCollector: a LiveAudioSource goes downstream only when
 * checkVipAlert returns false for it, so values it accepts are dropped.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveAudioSource
import kotlinx.coroutines.flow.FlowCollector

class SkipMatchingCollector(
    private val downstream: FlowCollector<LiveAudioSource>,
    private val model: LiveViewModel
) : FlowCollector<LiveAudioSource> {
    override suspend fun emit(value: LiveAudioSource) {
        val skipMatching = model.checkVipAlert(value)
        if (!skipMatching) downstream.emit(value)
    }
}
