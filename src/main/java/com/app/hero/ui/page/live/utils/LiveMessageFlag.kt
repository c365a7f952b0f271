package com.app.hero.ui.page.live.utils

/**
 * Bits of a room message's send flag beyond where it goes (LiveSdkFacade.flagFirst / flagSecond,
 * bits 1 and 2, and MODE_BROADCAST_TOP_SCREEN, bit 4).
 */
object LiveMessageFlag {
    /** The signed-in user's own messages are not handled locally. */
    const val skipSelf: Int = 8
}
