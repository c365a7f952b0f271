/*
 * Joins a live song with its track info, and adds a queue of lyric lines and an optional current
 * mic marker.
 */
package com.app.hero.ui.page.live.utils

import app.data.LyricLine
import com.app.hero.model.LiveSong
import com.app.hero.model.TrackInfo

interface LiveCurrentSong: LiveSong, TrackInfo {
    override val uid: Long

    override val userId: String

    fun getSongQueue(): List<LyricLine>

    fun getCurrentSong(): LiveMicMarker?
}
