package com.app.hero.model

/**
 * What a room message or user carries about a gift (the gift, its count and animation) and about
 * the car shown on entering. Anything not given is null.
 */
interface GiftInfo {
    val giftId: Int? get() = null

    /** The gift id as text. */
    val id: String? get() = giftId?.toString()

    val giftName: String? get() = null
    val giftCount: Int? get() = null
    val giftTime: Int? get() = null
    val giftBuyType: Int? get() = null
    val giftUrl: String? get() = null
    val giftAnimId: Int? get() = null
    val giftAnimType: Int? get() = null
    val giftAnimVersion: Int? get() = null
    val giftAnimDataUrl: String? get() = null
    val giftAnimHaveLight: Int? get() = null
    val giftSoundUrl: String? get() = null
    val giftSoundVersion: Int? get() = null
    val giftWidth: Int? get() = null
    val giftHeight: Int? get() = null
    val giftFrame: String? get() = null

    val carUrl: String? get() = null
    val carName: String? get() = null
    val carId: String? get() = null
    val drivingCarId: String? get() = null
}
