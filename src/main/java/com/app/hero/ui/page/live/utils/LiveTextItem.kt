package com.app.hero.ui.page.live.utils

/** A plain text line of the room (a user list message's text) on the room's event flow. */
data class LiveTextItem(val text: String)
