/*
 * Requires each live effect implementation to expose a GiftMsg through gift.
 */
package com.app.hero.ui.page.live.utils

import app.gift.GiftMsg

interface LiveEffect {
    val gift: GiftMsg
}
