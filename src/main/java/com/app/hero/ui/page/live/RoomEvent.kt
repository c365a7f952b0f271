/*
 * Closed set of room events, each also a BaseSpeechListener: a payment, a user tag, and a level-up
 * with intro and icon.
 */
package com.app.hero.ui.page.live

import app.mvvm.BaseSpeechListener
import com.app.hero.model.Payable
import com.app.hero.model.UserInfo

sealed interface RoomEvent : BaseSpeechListener {
	data class Payment(val payable: Payable) : RoomEvent

	data class TagUser(val info: UserInfo) : RoomEvent

	data class LiveRoomLevelUp(
		val lvIntro: String,
		val lvIconUrl: String,
	) : RoomEvent
}
