package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveMessage
import com.app.hero.ui.page.live.utils.RoomSong

/**
 * Told by the room of the gifts sent to the whole room and of each song whose singing stopped.
 */
interface GiftListener {
    fun onGiftMessage(message: LiveMessage)

    /** True when the listener has shown the song's end itself, so the room posts no notice. */
    fun onSingStopped(song: RoomSong, userId: Long): Boolean
}
