/*
 * Turns a loaded member into a user info event, tags it with the banned state that player state
 * holds for userId, and emits it through emitContentAt0.
 */
package com.app.hero.ui.page.live.bottomsheet

import app.live.event.LiveRoomEvent
import com.app.hero.ui.page.live.LiveMember

internal class RoomSelectHandler(
    private val model: LiveBottomSheetViewModel,
    private val userId: String,
) : suspend (LiveMember) -> Unit {

    override suspend fun invoke(p1: LiveMember) {
        val bool = model.playerState.isUserBanned(userId)
        model.emitContentAt0(LiveRoomEvent.LiveUserInfo(p1, bool))
    }
}
