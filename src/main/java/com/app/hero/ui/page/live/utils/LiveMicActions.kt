/*
 * Declares the link-mic operations a caller can invoke, plus a nullable flow for observing
 * LmState.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.StateFlow

interface LiveMicActions {
    val state: StateFlow<LmState>?
    fun inviteUser(userId: Long)
    fun kickUser(userId: Long)
    fun setLmOn(lmOn: Boolean)
    fun stopMic()
    fun setUserMute(mute: Boolean, userId: Long)
    fun resetState()
}
