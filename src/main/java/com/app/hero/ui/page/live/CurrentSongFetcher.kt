package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveCurrentSong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/** Waits for the room's next current song (the song branch of RoomTimeoutLoop). */
internal class CurrentSongFetcher(private val model: LiveViewModel) {
    suspend fun invoke(scope: CoroutineScope): LiveCurrentSong =
        getLiveController(model).observeCurrentSong().filterNotNull().first()
}
