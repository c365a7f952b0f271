// Stands in for the OkeLive SDK's Kotlin helpers over OkeLive (library not available).
package com.welrafen.okelive

import com.welrafen.mp3code.ChannelStrategy

/**
 * Starts OkePlayer for the song being sung: a null videoId plays no source of its own and the
 * external player drives the clock, from startSeconds; without an external player the engine plays
 * the song itself. No audio is played by the stand-in.
 */
fun OkeLive.startOkePlayer(
    videoId: String?,
    channelStrategy: ChannelStrategy,
    externalPlayerState: ExternalPlayerState,
    startSeconds: Float,
    mixer: Boolean,
) {
    if (startSeconds > 0f) strmPlayerYoutubeTime(startSeconds)
    if (externalPlayerState == ExternalPlayerState.None) playOwnSource() else setExternalPlayerState(externalPlayerState)
}
