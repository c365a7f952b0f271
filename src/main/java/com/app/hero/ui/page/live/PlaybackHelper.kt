package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveController
import com.app.hero.ui.page.live.utils.LiveCurrentSong
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/** The room player's start and state, as the live page's steps ask for them. */
object PlaybackHelper {

    /**
     * Starts the room's song (unless [onlyWhenStopped] is set and the player already plays) and
     * returns the current song once the room has one.
     */
    suspend fun start(controller: LiveController, onlyWhenStopped: Boolean): LiveCurrentSong {
        if (!onlyWhenStopped || !controller.isPlaying()) controller.start()
        return controller.observeCurrentSong().filterNotNull().first()
    }

    fun isPlaying(controller: LiveController): Boolean = controller.isPlaying()
}
