package com.app.hero.ui.page.live.utils

import app.gift.GiftMsg

/**
 * A message payload that carries a gift message; its [session] says which users may see the
 * message (GiftMsg.ids).
 */
interface SessionProvider {
    val giftMsg: GiftMsg?

    val session: GiftMsg?
        get() = giftMsg
}
