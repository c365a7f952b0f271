package com.app.hero.ui.page.live.audience

import com.app.hero.model.UserInfo

/** 私聊会话状态 */
data class LivePrivateChatViewState(
    val chatUser: UserInfo, // 私聊的用户
    val userLevel: Int = 0, // 私聊的用户等级
    val online: Boolean = false, // 对方是否在线
)
