package com.app.hero.ui.page.live.utils

import com.app.hero.ui.page.live.LiveRoomMapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 启动收集任务
 * 作用: 收集 controller.observeAudience 的流，经 LiveRoomMapper 转换后交给 mediator。
 */
internal class LaunchCollectJob(
	private val controller: LiveController,
	private val mediator: LiveManagerMediator
) {
	suspend operator fun invoke(scope: CoroutineScope) {
		// Returns as soon as the collector is launched; collection continues until scope is
		// cancelled.
		scope.launch {
			// A newer audience value cancels an unfinished attachRoom call for the previous one.
			controller.observeLiveInfo().collectLatest { audience ->
				mediator.attachRoom(with(LiveRoomMapper) { audience.toRoomDetail() })
			}
		}
	}
}
