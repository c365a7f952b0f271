/*
 * A no-argument factory that returns a new PrivateChatManager on each call.
 */
package com.app.hero.ui.page.live.utils

internal object CreatePrivateChatManager : () -> PrivateChatManager {
	override fun invoke(): PrivateChatManager {
		return PrivateChatManager()
	}
}
