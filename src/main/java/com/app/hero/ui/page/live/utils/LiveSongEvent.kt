package com.app.hero.ui.page.live.utils

/** What the room's song list reports: a song picked (SongListEvents.Select) or a removal asked for. */
sealed interface LiveSongEvent {
    /** Removing a song from the queue was asked for; the room confirms it first. */
    object DeleteRequest : LiveSongEvent
}
