/*
 * Reports true when PlaybackHelper says the live controller is not playing.
 */
package com.app.hero.ui.page.live

internal class PlaybackCheckAction(private val model: LiveViewModel) {
    suspend fun invoke(): Boolean = !PlaybackHelper.isPlaying(getLiveController(model))
}
