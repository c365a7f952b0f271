package com.app.hero.model

interface TrackInfo : UserInfo2, DecorItem, GiftInfo {
    val level: Int
    /**
     * Defaults to false, so implementers must override it to enable.
     */
    val isEnabled: Boolean
        get() = false
    val sortOrder: Int
}
