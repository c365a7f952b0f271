/*
 * Fetches a room's user through the shared mediator sdk.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.CoroutineScope

/**
 * 拉取房间歌曲信息
 */
internal class FetchRoomSong(
	private val roomId: Long
) {
	suspend operator fun invoke(scope: CoroutineScope): RoomUser? {
		val sdk = LiveManagerMediator.sdk ?: return null
		// Any result that is not a RoomUser becomes null.
		return sdk.fetchUser(roomId) as? RoomUser
	}
}
