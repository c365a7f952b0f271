/*
 * Requests a RoomSong for this room through the shared sdk, and does nothing when no sdk is set.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.CoroutineScope

/**
 * 刷新房间歌曲信息
 */
internal class InsertRoomSong(
	private val roomId: Long
) {
	suspend operator fun invoke(scope: CoroutineScope) {
		LiveManagerMediator.sdk?.requestSong(RoomSong(roomId))
	}
}
