/*
 * Ignores the song it receives; invoked when the current-song fetch wins.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveCurrentSong

internal class SongNoOpAction {
    suspend fun invoke(song: LiveCurrentSong) {
    }
}
