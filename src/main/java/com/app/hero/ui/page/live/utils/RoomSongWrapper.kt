package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong

/**
 * The song queue as one state-flow value: the songs as they stood when the wrapper was made, and a
 * [version] that makes a copy unequal to its original, so collectors see every refresh.
 */
data class RoomSongWrapper(
    private val songs: OrderedCache<Long, RoomSong>,
    val version: Long = 0L,
) : List<LiveSong> by songs.toList()
