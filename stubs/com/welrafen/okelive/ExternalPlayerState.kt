// Stands in for the OkeLive room engine SDK (native library, not served): its external player states.
package com.welrafen.okelive

/**
 * State of an external player (YouTube) that drives the song instead of the engine's own player;
 * None when there is no external player.
 */
enum class ExternalPlayerState {
    None,
    UnStarted,
    Buffering,
    Playing,
    Paused,
}
