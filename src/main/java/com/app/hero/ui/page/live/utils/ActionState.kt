/*
 * Sealed set of states and events for a live action flow. Some carry data: payable, version check,
 * password and failure. The rest are stateless, from Retry through the connection and playback
 * phases, Idle to Closed.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.Payable

sealed interface ActionState {
    class PayableReceived(val payable: Payable) : ActionState
    class VersionCheck(val version: String?, val time: Int) : ActionState
    class PasswordReceived(val pwd: String) : ActionState
    class Failed(val throwable: Throwable) : ActionState
    object Retry : ActionState

    object Idle : ActionState
    object Connecting : ActionState
    object Connected : ActionState
    object Reconnecting : ActionState
    object Paused : ActionState
    object Playing : ActionState
    object Closed : ActionState
}
