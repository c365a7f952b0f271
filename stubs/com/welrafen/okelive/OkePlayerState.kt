// Stands in for the OkeLive room engine SDK (native library, not served): its stream player states.
package com.welrafen.okelive

/**
 * State of the engine's stream player.
 */
enum class OkePlayerState {
    Close,
    Play,
    Buffering,
}
