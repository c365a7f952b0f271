/*
 * Repeatedly sends a Share event through the fragment's event source, pausing between sends for
 * the interval the fragment computes for the song.
 */
package com.app.hero.ui.page.live.singContent

import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.utils.LiveCurrentSong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class ProgressTicker constructor(
    private val fragment: LiveSingContentBaseFragment,
    private val song: LiveCurrentSong
) {

    suspend fun tick(scope: CoroutineScope) {
        // The first Share goes out immediately; the loop stops once the given scope is no longer
        // active.
        while (scope.isActive) {
            fragment.eventSource.handleEvent(LiveEvent.Share)
            delay(fragment.getSongInterval(song))
        }
    }
}
