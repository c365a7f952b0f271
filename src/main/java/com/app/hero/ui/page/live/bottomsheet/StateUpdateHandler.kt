/*
 * Stores each received chat item into the view model's chat state flow.
 */
package com.app.hero.ui.page.live.bottomsheet

import app.live.event.LiveChatItem

internal class StateUpdateHandler(
    private val model: LiveBottomSheetViewModel,
) : suspend (LiveChatItem) -> Unit {

    override suspend fun invoke(p1: LiveChatItem) {
        val target = p1
        val stateFlow = model.chatStateFlow
        // Retries compareAndSet against the value just read until it succeeds, so the flow ends up
        // holding p1.
        while (true) {
            val expect = stateFlow.value
            if (stateFlow.compareAndSet(expect, target)) break
        }
    }
}
