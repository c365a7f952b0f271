/*
 * Accepts any song: invoke ignores its argument and always returns true.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveCurrentSong

internal class PlaybackGuard {
    suspend fun invoke(song: LiveCurrentSong): Boolean = true
}
