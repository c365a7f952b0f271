/*
 * Declares player controls and queries for time, duration and playing state, plus the code tables
 * that JsBridge searches. Lookups scan constants in declaration order on getCode, so where codes
 * repeat (-6, -2), only the first-declared constant is reachable.
 */
package app.youtube.player

interface YouTubePlayer {

    fun addListener(listener: PlayerEventListener): Boolean
    fun release()
    val isPlaying: Boolean
    fun loadVideoById(videoId: String, startSeconds: Float = 0f, endSeconds: Float = 0f)
    fun pauseVideo()
    val currentTime: Float
    fun seekTo(seconds: Float, allowSeekAhead: Boolean = true)
    fun stopVideo(clear: Boolean = true)
    val duration: Float

    enum class PlayerState(private val code: Int) {
        /**
         * Codes run -1 to 5 with no constant for 4.
         */
        UN_STARTED(-1),
        ENDED(0),
        PLAYING(1),
        PAUSED(2),
        BUFFERING(3),
        CUED(5);

        fun getCode(): Int {
            return code
        }
    }

    enum class PlayerError(private val code: Int) {
        INVALID_PARAMETER_IN_REQUEST(2),
        HTML_5_PLAYER(5),
        VIDEO_NOT_FOUND(100),
        VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER1(101),
        VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER2(150),

        /**
         * UNKNOWN is the fallback that JsBridge.onError returns for any unmatched code.
         */
        UNKNOWN(-100),
        NET_ERR_TIME_OUT(-101),
        NET_ERR_CONNECTION_CLOSED(-6),
        NET_ERR_CONNECTION_ABORTED(-6),
        NET_ERR_NAME_NOT_RESOLVED(-2),

        NET_ERR_ADDRESS_UNREACHABLE(-2),
        NET_ERR_INTERNET_DISCONNECTED(-2),
        NET_ERR_CONNECTION_TIMED_OUT(-8),
        NET_ERR_FAILED(-1);

        fun getCode(): Int {
            return code
        }
    }
}
