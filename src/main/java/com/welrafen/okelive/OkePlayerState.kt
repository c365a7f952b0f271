package com.welrafen.okelive

/**
 * State of the engine's stream player.
 */
enum class OkePlayerState {
    Close,
    Play,
    Buffering,
}
