package com.app.hero.ui.page.live.utils

/**
 * Background-music loop mode. next() cycles in declaration order and wraps around.
 */
enum class LoopMode {
    RepeatList, RepeatOne, Random;

    val isRepeatList: Boolean get() = this == RepeatList
    val isRepeatOne: Boolean get() = this == RepeatOne
    val isRandom: Boolean get() = this == Random

    fun next(): LoopMode = values()[(ordinal + 1) % values().size]
}
