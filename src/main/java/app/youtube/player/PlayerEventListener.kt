/*
 * Callbacks that receive player state and error events already mapped to enum constants.
 */
package app.youtube.player

interface PlayerEventListener {
    fun onStateChange2(state: YouTubePlayer.PlayerState)
    fun onError2(error: YouTubePlayer.PlayerError)
}
