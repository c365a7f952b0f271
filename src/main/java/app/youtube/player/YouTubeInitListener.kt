package app.youtube.player

/**
 * Single callback that hands over the YouTubePlayer.
 */
interface YouTubeInitListener {

    fun onReady(youTube: YouTubePlayer)
}
