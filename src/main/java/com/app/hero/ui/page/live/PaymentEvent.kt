/*
 * A sealed event type that is both a LiveIntent and a BaseSpeechListener; its Payment case wraps a
 * Payable.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.Payable
import app.mvvm.BaseSpeechListener
import app.live.event.LiveIntent

sealed interface PaymentEvent : BaseSpeechListener, LiveIntent {
    data class Payment(val payable: Payable) : PaymentEvent
}
