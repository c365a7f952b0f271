// Stand-in for the native encoder library's channel choice (com.welrafen.mp3code), which no served
// package provides: which channel of a stereo accompaniment is used.
package com.welrafen.mp3code

enum class ChannelStrategy {
    Default,
    Left,
    Right;

    companion object
}

/** The value the native side takes for [strategy]. */
fun getNativeValue(strategy: ChannelStrategy): Int = strategy.ordinal

fun getNativeValue(state: com.welrafen.okelive.ExternalPlayerState): Int = state.ordinal
