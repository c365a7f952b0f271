package com.app.hero.model

/**
 * The live room a screen's state belongs to.
 */
interface LiveModel {
    fun getRoomId(): Int
}
