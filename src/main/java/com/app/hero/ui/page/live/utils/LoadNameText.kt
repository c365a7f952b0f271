package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.CoroutineScope

/**
 * 获取 token 任务
 */
internal class LoadNameText {
	suspend operator fun invoke(scope: CoroutineScope): String? {
		// Null when sdk is unset; otherwise whatever fetchNotice returns.
		return LiveManagerMediator.sdk?.fetchNotice()
	}
}
