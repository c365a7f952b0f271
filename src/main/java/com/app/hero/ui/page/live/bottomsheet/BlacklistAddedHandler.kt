/*
 * Handles the Room emitted after a user is blacklisted: shows its message, records the new flag
 * for userId in player state, and patches the user info event at the head of the sheet content.
 */
package com.app.hero.ui.page.live.bottomsheet

import app.live.event.LiveRoomEvent
import com.app.hero.model.Room

internal class BlacklistAddedHandler(
    private val model: LiveBottomSheetViewModel,
    private val userId: String,
    private val inBlackList: Boolean,
) : suspend (Room) -> Unit {

    override suspend fun invoke(p1: Room) {
        model.showMessage(p1.message.orEmpty())
        model.playerState.updateAdmin(userId, inBlackList)
        val content = model.uiState.value.content
        with(content) {
            // When the content is empty or its first event is of another type, the content is left
            // unchanged.
            when (this.firstOrNull()) {
                is LiveRoomEvent.LiveUserInfo -> {
                    val origin = this.first() as LiveRoomEvent.LiveUserInfo
                    model.emitContentAt0(origin.copy(inBlackList = inBlackList))
                }
            }
        }
    }
}
