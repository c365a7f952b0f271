package com.app.hero.model

/**
 * A user's decorations: the head dress (name, kind and data; null without one) and the stage
 * backgrounds of the mic.
 */
interface DecorItem {
    val decor: String?
        get() = null

    /** The head dress as it is shown; the name itself unless an implementation says otherwise. */
    val displayDecor: String?
        get() = decor

    val decorType: Int?

    val decorData: String?
        get() = null

    fun headDressType(): Int = decorType ?: 0

    /** A special head dress (type 1) is given by its data. */
    fun specialHeadDress(): String = decorData.orEmpty()

    fun defaultHeadDress(): String = decor.orEmpty()

    /** Stage background animation of the user's mic, 0 for none. */
    val stageBgAnimId: Int
        get() = 0

    /** Stage background animation of the host's mic, 0 for none. */
    val hostMicStageBgAnimId: Int
        get() = 0

    // What the user card shows beside the decorations; null where the source does not carry it.
    fun getUserFrame(): String? = null
    fun getUserBadge(): String? = null
    fun getUserMedal(): String? = null
    fun getUserLevelIcon(): String? = null
    fun getUserSign(): String? = null
    fun getUserAge(): Int? = null
    fun getUserCountry(): String? = null
    fun getUserVip(): Int? = null

    companion object
}
