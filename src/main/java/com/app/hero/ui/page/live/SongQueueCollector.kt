/*
 * Collects song messages into the model's pending list and may start queue processing.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.SongMessage
import kotlinx.coroutines.flow.FlowCollector

internal class SongQueueCollector(private val model: LiveViewModel) : FlowCollector<SongMessage> {
    override suspend fun emit(value: SongMessage) {
        onSongEmitted(value)
    }

    suspend fun onSongEmitted(m: SongMessage) {
        synchronized(getPendingList(model)) {
            getPendingList(model).add(m.song)
        }
        // Queue processing is triggered only while roomReward holds null; otherwise the song just
        // stays queued.
        if (model.viewState.value.roomReward.value == null) {
            callProcessMessageQueue(model)
        }
    }
}
