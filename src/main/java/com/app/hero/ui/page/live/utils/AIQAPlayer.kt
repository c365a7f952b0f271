package com.app.hero.ui.page.live.utils

/**
 * The AIQA web page as the room shows it (the song book and the game pages); what it asks of the
 * AIQA manager comes as its intents.
 */
interface AIQAPlayer : LiveView {
    interface Intent : LiveView.LiveIntent {
        /** The page could not play song [songId] of [songType]; [error] says why. */
        class SongError(val songId: String, val songType: Int, val error: String) : Intent
    }
}
