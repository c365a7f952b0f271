package com.app.hero.ui.page.live.utils

/** A room message with its sender and extra content (otherMsgElement): LiveMessage carries both. */
typealias LiveExtraMessage = LiveMessage
