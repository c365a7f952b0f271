/*
 * Starts playback via PlaybackHelper with false, returning the current song.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveCurrentSong

internal class LiveSongStarter(private val model: LiveViewModel) {
    suspend fun invoke(): LiveCurrentSong = PlaybackHelper.start(getLiveController(model), false)
}
