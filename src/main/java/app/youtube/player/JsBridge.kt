/*
 * Receives callbacks from JavaScript in a WebView and forwards each one to a JsBridgeListener.
 * Android calls @JavascriptInterface methods on a WebView background thread, so the listener
 * methods run off the main thread. Integer state and error codes are turned into enum constants by
 * matching getCode, with a fallback when nothing matches.
 */
package app.youtube.player

import android.webkit.JavascriptInterface
import app.log.AppLog as Logger

class JsBridge(private val listener: JsBridgeListener) {

    /**
     * Lazy caches the values() arrays once, because each values() call allocates a fresh copy.
     */
    private val playerStates by lazy { YouTubePlayer.PlayerState.values() }
    private val playerErrors by lazy { YouTubePlayer.PlayerError.values() }

    @JavascriptInterface
    fun onDuration(duration: Float) {
        Logger.d("onDuration: $duration")
        listener.onDuration2(duration)
    }

    @JavascriptInterface
    fun onError(error: Int) {
        Logger.d("onError: $error")
        // find takes the first constant with a matching code, so -2 always maps to
        // NET_ERR_NAME_NOT_RESOLVED and -6 to NET_ERR_CONNECTION_CLOSED. An unmatched code, such
        // as 4, becomes UNKNOWN.
        val errorEvent = playerErrors.find { it.getCode() == error } ?: YouTubePlayer.PlayerError.UNKNOWN
        listener.onError2(errorEvent)
    }

    @JavascriptInterface
    fun onMute(isMuted: Boolean) {
        Logger.d("onMute: $isMuted")
        listener.onMute2(isMuted)
    }

    @JavascriptInterface
    fun onPlayerReady() {
        Logger.d("onPlayerReady: ")
        listener.onPlayerReady2()
    }

    @JavascriptInterface
    fun onStateChange(state: Int) {
        Logger.d("onStateChange: $state")
        // No state has code 4, so 4 or any other unmatched code is reported as UN_STARTED.
        val stateEvent = playerStates.find { it.getCode() == state } ?: YouTubePlayer.PlayerState.UN_STARTED
        listener.onStateChange2(stateEvent)
    }

    @JavascriptInterface
    fun onVideoLoadedFraction(fraction: Float) {
        Logger.d("onVideoLoadedFraction: $fraction")
        listener.onVideoLoadedFraction2(fraction)
    }

    @JavascriptInterface
    fun onVolume(volume: Int) {
        Logger.d("onVolume: $volume")
        listener.onVolume2(volume)
    }

    @JavascriptInterface
    fun onCurrentTime(second: Float) {
        // This is forwarded without logging, unlike the other callbacks.
        listener.onCurrentTime2(second)
    }

    @JavascriptInterface
    fun onLog(log: String) {
        Logger.d("onLog: $log")
    }

    /**
     * This extends PlayerEventListener, so one implementation receives both the enum events and
     * the raw values.
     */
    interface JsBridgeListener : PlayerEventListener {

        fun onDuration2(duration: Float)
        fun onMute2(isMuted: Boolean)
        fun onPlayerReady2()
        fun onVolume2(volume: Int)
        fun onCurrentTime2(time: Float)
        fun onVideoLoadedFraction2(fraction: Float)
    }
}
