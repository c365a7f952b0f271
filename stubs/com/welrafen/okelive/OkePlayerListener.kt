// Stands in for the OkeLive room engine SDK (native library, not served): its stream player callbacks.
package com.welrafen.okelive

/**
 * Callbacks of the engine's stream player (the player of the song being sung).
 */
interface OkePlayerListener {
    fun onOkePlayerStateChange(state: OkePlayerState)

    fun onStreamPlayerPlayTimeChange(playTime: Float)

    fun onStreamPlayerStateChange(state: OkePlayerState, playTime: Float)
}
