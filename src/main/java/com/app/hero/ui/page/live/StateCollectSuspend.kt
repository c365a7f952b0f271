/*
 * Turns the music player's tab-listener callbacks into a flow and closes the activity when status
 * 1 or 2 arrives. If the user is the live owner, it reports a song event first. The listener is
 * set on the main thread and cleared there by a posted task once collection stops.
 */
package com.app.hero.ui.page.live

import android.os.Handler
import android.os.Looper
import app.listener.TabListener
import app.live.LiveManager
import player.MusicPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext

suspend fun LiveActivity.stateCollectSuspend() {
    val  result = callbackFlow {
        // Only the status is sent; the second argument is ignored.
        val listener = TabListener { status, s ->
            trySendBlocking(status)
        }
        withContext(Dispatchers.Main) {
            MusicPlayer.getInstance().setTabListener(listener)
        }
        // Unregister on the main thread once the collector goes away
        awaitClose {
            Handler(Looper.getMainLooper()).post {
                MusicPlayer.getInstance().setTabListener(null)
            }
        }
    }
    // Nothing closes this channel, so collect suspends until the caller's coroutine is cancelled,
    // which then runs awaitClose.
    result.collect { trStatus ->
        if (trStatus == 1
            || trStatus == 2
        ) {

            if (LiveManager.getInstance().isOwner) {
                LiveManager.getInstance().reportSongEvent(2)
            }

            finish()
        }
    }
}
