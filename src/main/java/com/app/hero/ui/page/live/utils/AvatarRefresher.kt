/*
 * Fills a missing or empty sender icon from user info fetched by the numeric sender id, then
 * always emits the message to the SDK message flow.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.ui.page.live.utils.LiveMessage as LiveMsg

internal class AvatarRefresher(
    private val msg: LiveMsg,
    private val sdk: OkeLiveSdk,
) {
    suspend operator fun invoke() {
        // 没有头像时查询用户资料补上
        if (msg.sendUserIcon.isNullOrEmpty()) {
            val userInfo = sdk.fetchSongForUser(sdk.userRepository, msg.sendUserId?.toLongOrNull())

            msg.sendUserIcon = userInfo?.userAvatar
        }
        sdk.getMessageFlowValue().emit(msg)
    }
}
