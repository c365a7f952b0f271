package com.app.hero.ui.page.live.audience

import com.app.hero.model.DecorItem
import com.app.hero.model.GiftInfo
import com.app.hero.model.UserInfo
import com.app.hero.model.UserInfo2

// What the user menu shows for a room row or a gift: a room user gives their name, avatar, badge
// and level; a gift without its user gives the gift's name and picture.

internal fun GiftInfo.displayName(): String = (this as? UserInfo)?.userName ?: giftName.orEmpty()

internal fun GiftInfo.avatarUrl(): String = (this as? UserInfo)?.userAvatar ?: giftUrl.orEmpty()

internal fun GiftInfo.badgeText(): String? = (this as? DecorItem)?.getUserBadge()

internal fun GiftInfo.levelText(): String? = (this as? UserInfo2)?.userLevel?.toString()
