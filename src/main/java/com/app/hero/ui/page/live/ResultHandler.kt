/*
 * Marks policy, password and payment as done in the page state, then sends a Payment event
 * carrying the room result.
 */
package com.app.hero.ui.page.live

/**
 * 回调lambda
 */
class ResultHandler(private val model: LiveViewModel) :
    suspend (EnterRoomResult) -> Unit {

    override suspend fun invoke(param: EnterRoomResult) {
        val roomInfo = param
        model.updatePageState(policyAgreed = true, passwordVerified = true, paid = true)

        // 发送支付事件
        model.dispatchEffect(RoomEvent.Payment(roomInfo))
    }
}
