package com.app.hero.ui.page.live.utils

import com.app.hero.model.SongItem

/** The song list's own events. */
object SongListEvents {
    /** [song] was picked at [position] of the list. */
    data class Select(val song: SongItem, val position: Int) : LiveSongEvent
}
