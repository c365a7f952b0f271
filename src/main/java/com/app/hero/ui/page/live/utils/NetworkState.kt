package com.app.hero.ui.page.live.utils

/** The room connection as the room screen sees it. */
enum class NetworkState {
    Connecting,
    Connected,
    Disconnected,
}
