package com.app.hero.ui.page.live

import com.app.hero.model.LiveSong

// The current song's keys under the names LiveViewModel reads them by.

/** The song's queue entry id: a new value is a new song. */
internal fun LiveSong.priority(): Long = iid

/** The song's type, as the room's relation check sends it. */
internal fun LiveSong.duration(): Int = songType
