/*
 * Registry of listeners for live room callbacks, each a chat message, a song or raw JSON wrapped
 * in the sealed Callback type. handle suspends and returns a Boolean for each callback.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.google.gson.JsonElement

interface LiveListeners {
    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)

    interface Listener {
        suspend fun handle(callback: Callback): Boolean
    }

    sealed interface Callback {
        class MessageCallback(val message: LiveMessage) : Callback

        class SongCallback(val liveSong: LiveSong) : Callback

        class JsonCallback(val jsonElement: JsonElement) : Callback
    }
}
