package com.app.hero.ui.page.live.audience

/** The public chat row under the name the chat screens and the room SDK use. */
typealias PublicChatMsgItem = LivePublicChatMsgItem
