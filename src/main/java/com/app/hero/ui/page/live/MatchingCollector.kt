/*
 * Passes a LiveAudioSource downstream only when model.checkVipAlert returns true for it; any value
 * it returns false for is dropped.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveAudioSource
import kotlinx.coroutines.flow.FlowCollector

class MatchingCollector(
    private val downstream: FlowCollector<LiveAudioSource>,
    private val model: LiveViewModel
) : FlowCollector<LiveAudioSource> {

    override suspend fun emit(value: LiveAudioSource) {
        if (model.checkVipAlert(value)) downstream.emit(value)
    }
}
