/*
 * Closes the socket supplied by the mediator each time it is invoked.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.CoroutineScope

/**
 * 销毁 Socket 任务
 */
internal class CloseSocketAction(
	private val mediator: LiveManagerMediator
) {
	suspend operator fun invoke(scope: CoroutineScope) {
		mediator.getSocket().close()
	}
}
