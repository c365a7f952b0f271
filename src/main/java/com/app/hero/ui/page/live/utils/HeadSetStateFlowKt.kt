/*
 * Exposes the headset connection as a cold Flow of Booleans. Each collector first gets the current
 * state, then every change the listener reports. The listener is removed when collection ends.
 */
package com.app.hero.ui.page.live.utils

import com.welrafen.kaudio.KAudio
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import app.log.AppLog as AppLogger

fun headSetStateFlow(): Flow<Boolean> = callbackFlow {

    // Send current state
    trySendBlocking(KAudio.isHeadSetOn()).onFailure { AppLogger.error(it) }

    val listener = KAudio.HeadSetStateListener {
        // A failed send is only logged, so the value is dropped rather than thrown into the audio
        // callback.
        trySendBlocking(it).onFailure { error -> AppLogger.error(error) }
    }

    KAudio.addHeadSetStateListener(listener)

    awaitClose {
        KAudio.removeHeadSetStateListener(listener)
    }
}
