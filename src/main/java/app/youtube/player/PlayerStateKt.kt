/*
 * Extension that is true only for PLAYING, so BUFFERING or PAUSED count as not playing.
 */
package app.youtube.player

fun YouTubePlayer.PlayerState.isPlaying(): Boolean {
    return this == YouTubePlayer.PlayerState.PLAYING
}
