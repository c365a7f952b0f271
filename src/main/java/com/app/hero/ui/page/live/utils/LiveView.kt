/*
 * Sets the contract between a live page view and its logic. Intents go in through dispatchIntent,
 * one-off events come back through the events Flow, and State carries the loading flag.
 */
package com.app.hero.ui.page.live.utils

import android.view.View
import kotlinx.coroutines.flow.Flow

interface LiveView:LiveMicMarker {
    fun dispatchIntent(intent: LiveIntent)
    val view: View
    val events: Flow<ViewEvent>

    data class State(
        val loading: Boolean = false,
    ){
        override fun toString(): String = "State(loading=$loading)"
    }

    interface LiveIntent {
        class SendSongMessage(
            val songId: String,
            val songType: Int,
            val message: String
        ) : LiveIntent
    }

    interface ViewEvent {
        class ToastEvent(val text: String) : ViewEvent
        class SelectEvent(val id: String) : ViewEvent
        /**
         * DismissEvent and ReloadEvent are singletons that carry no data, so receivers can match
         * them by identity.
         */
        object DismissEvent : ViewEvent
        class ToggleEvent(val event: String, val open: Int) : ViewEvent
        class AnimationEvent(private val animation: Boolean) : ViewEvent
        class AlertEvent(val alert:Boolean) : ViewEvent
        object ReloadEvent : ViewEvent
    }
}
