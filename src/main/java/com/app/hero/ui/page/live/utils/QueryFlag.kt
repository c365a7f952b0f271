package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.CoroutineScope

/**
 * 查询 flag 任务
 */
internal class QueryFlag(
	private val roomId: Long
) {
	suspend operator fun invoke(scope: CoroutineScope): Boolean? {
		// Null means sdk is unset, which is distinct from false; false means the user is in the room.
		return LiveManagerMediator.sdk?.checkUser(roomId)?.not()
	}
}
