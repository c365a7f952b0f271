/*
 * Supplies a new MutableStateFlow of chat item that starts at null, one per call.
 */
package com.app.hero.ui.page.live.bottomsheet

import app.live.event.LiveChatItem
import kotlinx.coroutines.flow.MutableStateFlow

internal object InitialStateFlowFactory : () -> MutableStateFlow<LiveChatItem?> {
    override fun invoke(): MutableStateFlow<LiveChatItem?> = MutableStateFlow(null)
}
