package com.app.hero.ui.page.live.utils

/** A room action event as the song queue receives it: its message is the queued song message. */
typealias SongMessage = LiveActionEvent
