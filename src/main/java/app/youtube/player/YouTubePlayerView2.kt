/*
 * Hosts a bundled HTML player page in a WebView and controls it from Kotlin. Commands such as
 * load, seek, pause, mute and volume are sent to the page as JavaScript calls, launched on this
 * view's own coroutine scope. Page events come back as the onXxx2 callbacks. State changes update
 * playerState and are forwarded to registered listeners, and errors stop playback and are emitted
 * on the error flow. initialize must run first to load the page. currentTime is extrapolated from
 * the last reported position while playing, using PlaybackTimer.
 */
package app.youtube.player

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.coroutine.removeFromParent
import app.webview.callJavascript
import app.youtube.player.YouTubePlayer.PlayerError
import com.app.hero.ui.R
import com.app.hero.ui.context.HeroApplication
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit
import kotlin.ReplaceWith
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import okio.buffer
import okio.source

@SuppressLint("SetJavaScriptEnabled")
open class YouTubePlayerView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr), CoroutineScope, YouTubePlayer, JsBridge.JsBridgeListener {

    /**
     * Every JavaScript call and the page-load timeout run in this scope. SupervisorJob keeps one
     * failing child from cancelling the others, and destroy() cancels them all.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate + SupervisorJob()

    /**
     * An empty ID means no video is loaded. stopVideo, seekTo, pauseVideo and release return early
     * while it is empty.
     */
    open var videoId: String = ""

    override var duration: Float = 0f

    open val playerState: StateFlow<YouTubePlayer.PlayerState> get() = _playerState.asStateFlow()

    open val error: SharedFlow<PlayerError> get() = _error.asSharedFlow()

    init {
        settings.javaScriptEnabled = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.mediaPlaybackRequiresUserGesture = false
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true

        setBackgroundColor(Color.TRANSPARENT)
        // The page calls back into Kotlin through the object registered under this name, which
        // receives this view as its listener.
        addJavascriptInterface(JsBridge(this), "YouTubePlayerBridge")
        webViewClient = YouTubeWebViewClient2(this)
        webChromeClient = VideoPosterChromeClient()
    }

    /**
     * Set by onPlayerReady2; after that, initialize returns at once.
     */
    private var initialized = false
    private var initListener: YouTubeInitListener? = null
    private var muted = false
    private var startOffset = 0f
    private var endOffset = 0f
    private var timestampMapping = false
    /**
     * Never set to true here, so onWindowVisibilityChanged always passes VISIBLE to the WebView.
     */
    private var respectVisibility = false

    private val playbackTimer = PlaybackTimer()
    private val _playerState = MutableStateFlow(YouTubePlayer.PlayerState.UN_STARTED)
    private val _error = MutableSharedFlow<PlayerError>()

    /**
     * Volatile because the setter and getter of currentTime may run on different threads.
     */
    @Volatile
    private var currentTimeBase = 0f

    private var volumeLevel = 100

    /**
     * A set, so adding the same listener twice returns false. Copy-on-write lets callbacks iterate
     * while listeners are added.
     */
    private val listeners: CopyOnWriteArraySet<PlayerEventListener> by lazy {
        CopyOnWriteArraySet()
    }

    open var mute: Boolean
        get() = muted
        set(value) {
            muted = value
            evaluateJavascript(if (muted) "mute" else "unMute")
        }

    open var volume: Int
        get() = volumeLevel
        set(value) {
            // Clamped before sending: 150 becomes 100 and -5 becomes 0.
            volumeLevel = value.coerceIn(0, 100)
            evaluateJavascript("setVolume", volumeLevel)
        }
    
    override fun stopVideo(clearState: Boolean) {
        if (videoId.isEmpty()) return
        evaluateJavascript("stopVideo")
        // Clearing the ID lets the same video be loaded again, since loadVideoById ignores a
        // repeated ID.
        if (clearState) videoId = ""
    }

    override fun loadVideoById(videoId: String, startSeconds: Float, endSeconds: Float) {
        // A repeated ID is ignored even when new start or end values are passed.
        if (videoId == this.videoId) return
        this@YouTubePlayerView2.videoId = videoId
        startOffset = startSeconds.coerceAtLeast(0f)
        endOffset = endSeconds.coerceAtLeast(startSeconds)
        // Example: start 10 and end 25 give a duration of 15. An end of 0 gives 0, and onDuration2
        // later replaces it with the page's value.
        duration = (endSeconds - startSeconds).coerceAtLeast(0f)
        evaluateJavascript("loadVideoById", videoId, startSeconds, endSeconds)
    }

    override fun seekTo(seconds: Float, allowSeekAhead: Boolean) {
        if (videoId.isEmpty()) return
        evaluateJavascript("seekTo", seconds, allowSeekAhead)
    }

    override fun pauseVideo() {
        if (videoId.isEmpty()) return
        evaluateJavascript("pauseVideo")
    }

    override fun release() {
        if (videoId.isEmpty()) return
        // Despite its name this resumes playback: YouTubeManager calls it once no pause flag is
        // left, and the debug toggle calls it to resume.
        evaluateJavascript("playVideo")
    }

    override fun addListener(listener: PlayerEventListener): Boolean {
        if (listener is YouTubePlayerView2) {
            // The view is itself a listener. Adding it would make onStateChange2 call itself
            // through the listener loop without end.
            throw IllegalArgumentException("listener can not be YouTubePlayerView instance.")
        }
        return listeners.add(listener)
    }

    override fun destroy() {
        // The scope is cancelled before the WebView is destroyed, so pending JavaScript calls and
        // the timeout job stop first.
        cancel()
        listeners.clear()
        removeFromParent()
        super.destroy()
    }

    override fun onPlayerReady2() {
        initialized = true
        initListener?.onReady(this)
    }

    override fun onCurrentTime2(time: Float) {
        // With mapping, the page time is shifted by the clip start. For example, 42 with start 10
        // gives 32, and 5 gives 0.
        currentTime = if (timestampMapping) {
            (time - startOffset).coerceAtLeast(0f)
        } else {
            time
        }
    }

    override fun onDuration2(duration: Float) {
        // Keeps the clip length when it is known and shorter than the page's value. A clip of 15 s
        // in a 200 s video stays 15.
        this.duration = if (timestampMapping && 0 < this.duration && this.duration < duration) {
            this.duration
        } else {
            duration
        }
    }

    override fun onVideoLoadedFraction2(fraction: Float) {
        // TODO: 显示 Fraction
    }

    override fun onStateChange2(state: YouTubePlayer.PlayerState) {
        _playerState.value = state
        // Forces the next currentTime read to re-base on the last reported position.
        playbackTimer.reset()
        listeners.forEach { listener ->
            listener.onStateChange2(state)
        }
    }

    override fun onError2(error: PlayerError) {
        stopVideo()
        // emit suspends, so it runs in a coroutine. With no subscribers, the shared flow drops the
        // error, but listeners are still told.
        launch {
            _error.emit(error)
            listeners.forEach { listener ->
                listener.onError2(error)
            }

        }
    }

    override val isPlaying: Boolean
        get() = playerState.value == YouTubePlayer.PlayerState.PLAYING

    override fun onMute2(muted: Boolean) {
        this.muted = muted
    }

    override fun onVolume2(volume: Int) {
        volumeLevel = volume
    }

    // Loads the bundled player page (R.raw.youtube_player_x) into this WebView
    fun initialize(timestampMapping: Boolean = false, initListener: YouTubeInitListener) {
        if (initialized) return
        this.timestampMapping = timestampMapping
        this.initListener = initListener

        val iframeDelegateHtml = resources.openRawResource(R.raw.youtube_player_x)
            .source().buffer().use { it.readUtf8() }
        loadDataWithBaseURL("https://${HeroApplication.getInstance().packageName}", iframeDelegateHtml, "text/html", "utf-8", null)
    }

    private class YouTubeWebViewClient2<T>(
        private val owner: T,
        private val pageTimeOut: Long = 30 * 1000L
    ) : WebViewClient()
        where T : CoroutineScope, T : PlayerEventListener {

        private val errorValues by lazy { PlayerError.values() }

        private var loadTimeoutJob: Job? = null

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Started in the owner's scope, so destroy() cancels it. After 30 s, a page below 100%
            // progress is reported as a timeout.
            loadTimeoutJob = owner.launch {
                delay(pageTimeOut)
                if (view.progress < 100) {
                    owner.onError2(PlayerError.NET_ERR_TIME_OUT)
                }
            }
        }
        
        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            loadTimeoutJob?.cancel()
            loadTimeoutJob = null
        }

        @Deprecated(
            "Deprecated in Java",
            ReplaceWith("super.onReceivedError(view, errorCode, description, failingUrl)", "android.webkit.WebViewClient")
        )
        override fun onReceivedError(
            view: WebView?, errorCode: Int, description: String?, failingUrl: String?
        ) {
            // NET_ERR_FAILED is ignored. Other codes map to the PlayerError with the same code,
            // and unknown codes are dropped.
            if (errorCode != PlayerError.NET_ERR_FAILED.getCode()) {
                errorValues.find { it.getCode() == errorCode }?.let {
                    owner.onError2(it)
                }
            }
        }
    }


    private class VideoPosterChromeClient : WebChromeClient() {
        override fun getDefaultVideoPoster(): Bitmap {
            // Falls back to a 1×1 bitmap when the platform supplies no poster.
            return super.getDefaultVideoPoster() ?: Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)
        }
    }

    /**
     * While playing, this returns the last base plus the time elapsed since, capped at duration.
     * For example, base 30 read 2.5 s later gives 32.5. Otherwise it returns the base and restarts
     * the timer.
     */
    override var currentTime: Float
        get() = playbackTimer.elapsedSeconds(currentTimeBase, playerState.value != YouTubePlayer.PlayerState.PLAYING).coerceAtMost(duration)
        set(value) {
            currentTimeBase = value
        }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Touches are never consumed, so they pass through to the views underneath.
        return false
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(if (respectVisibility) visibility else VISIBLE)
    }

    /**
     * Launched on the main-immediate scope. A call made on the main thread runs at once, and after
     * destroy() no call runs.
     */
    private fun evaluateJavascript(function: String, vararg args: Any?) = launch {
        this@YouTubePlayerView2.callJavascript(function, *args)
    }

    /**
     * startTimeMillis of -1 means the timer is not running and the next read takes the base as
     * given.
     */
    private class PlaybackTimer {
        private var baseTime = 0f
        private var startTimeMillis = -1L

        @Synchronized
        fun reset() {
            startTimeMillis = -1L
        }

        @Synchronized
        fun elapsedSeconds(time: Float, reset: Boolean): Float {
            // nanoTime is monotonic, so wall-clock changes do not affect elapsed time.
            val now = TimeUnit.NANOSECONDS.toMillis(System.nanoTime())
            if (!reset && startTimeMillis >= 0) {
                // Converts milliseconds to seconds. 2500 ms adds 2.5.
                return baseTime + 1e-3f * (now - startTimeMillis)
            }

            startTimeMillis = now
            baseTime = time
            return time
        }
    }

}
