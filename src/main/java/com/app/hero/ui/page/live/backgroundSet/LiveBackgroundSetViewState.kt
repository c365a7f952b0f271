/*
 * Immutable state holding a start page index, a background list, a chat item, and flows of user
 * previews, user count and song count.
 */
package com.app.hero.ui.page.live.backgroundSet

import com.app.hero.model.UserInfo
import com.app.hero.ui.page.live.audience.PublicChatMsgItem
import decorate.RoomDecorateBgList
import kotlinx.coroutines.flow.Flow

/**
 * Only initialPage and decorateBg have defaults, so callers must supply the chat item and all
 * three flows.
 */
data class LiveBackgroundSetViewState(
    val initialPage: Int = 0,
    val decorateBg: RoomDecorateBgList = RoomDecorateBgList(),
    val chatMsgItem: PublicChatMsgItem,
    val userPreview: Flow<List<UserInfo>>,
    val userCount: Flow<Int>,
    val songCount: Flow<Int>,
)
