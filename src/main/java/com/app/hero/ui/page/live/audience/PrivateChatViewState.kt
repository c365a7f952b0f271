package com.app.hero.ui.page.live.audience

/** The private chat state under the name its view model and screen use. */
typealias PrivateChatViewState = LivePrivateChatViewState
