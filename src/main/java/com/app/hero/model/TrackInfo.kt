package com.app.hero.model

interface TrackInfo : UserInfo2, DecorItem, GiftInfo {
    val level: Int
        get() = userLevel
    /**
     * Defaults to false, so implementers must override it to enable.
     */
    val isEnabled: Boolean
        get() = false
    /** Position in a sorted user list; 0 (unsorted) unless the implementation gives one. */
    val sortOrder: Int
        get() = 0
}
