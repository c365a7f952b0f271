/*
 * Callback that is handed a ready YouTubePlayer; as a fun interface, it can be passed as a lambda.
 */
package app.youtube.player

fun interface YouTubeInitListener {

    fun onReady(youTube: YouTubePlayer)
}
