/*
 * A transparent WebView with JavaScript turned on that acts as an AIQA player. It sends page
 * events out through a shared flow and passes intents to `dispatcher`, which must be set before
 * `dispatchIntent` is called. If the renderer is lost, AiqaWebViewClient calls back here, and the
 * view is detached and destroyed. Normal teardown goes through `release`: it clears `dispatcher`,
 * and on the view's thread it stops loading, blanks and detaches the page, then destroys the view
 * 500 ms later.
 */
package com.app.hero.ui.page.live.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import util.detachFromParent
import util.warn
import timber.log.Timber

@SuppressLint("SetJavaScriptEnabled")
internal class AiqaWebView(context: Context) : WebView(context), AIQAPlayer {
    /**
     * The flow has no replay and no buffer, so `emit` suspends until every current collector takes
     * the event, and an event emitted while nobody collects is dropped.
     */
    private val mutableEvents = MutableSharedFlow<LiveView.ViewEvent>()
    override val events = mutableEvents.asSharedFlow()
    private val mutableState = MutableStateFlow(LiveView.State())
    private val state = mutableState.asStateFlow()
    /**
     * If this is read before it is assigned, as `dispatchIntent` does, it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dispatcher: (LiveView.LiveIntent) -> Unit
    var lastUrl = ""

    /** The manager's error page; not loaded after the renderer is gone, as the WebView is then destroyed. */
    private var errorPage = ""

    fun setErrorPage(url: String) {
        errorPage = url
    }

    /** Lets the page call [obj]: its calls and its error page's messages. */
    fun addJavascriptInterface(obj: JsObject) {
        // The page reaches `obj.dispatcher` as AndroidInterface and `obj.relay` as
        // AndroidErrorInterface; injected objects appear in pages loaded after this call.
        addJavascriptInterface(obj.dispatcher, "AndroidInterface")
        addJavascriptInterface(obj.relay, "AndroidErrorInterface")
    }

    init {
        setBackgroundColor(Color.TRANSPARENT)
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        settings.run {
            javaScriptEnabled = true
            allowFileAccess = true
            allowContentAccess = true
            domStorageEnabled = true
            mediaPlaybackRequiresUserGesture = false
            builtInZoomControls = false
            useWideViewPort = true
            loadWithOverviewMode = true
            // `mixedContentMode` exists only from API 21, which is why the version check comes
            // first.
            val sdk = android.os.Build.VERSION.SDK_INT
            if (sdk >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            // The WebView's own cache is skipped. When AiqaWebViewClient's interception succeeds,
            // http and https resources go through its OkHttp client instead.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        // Once the renderer process is gone this WebView cannot load again: it is taken off the
        // screen and destroyed
        webViewClient = AiqaWebViewClient(
            context
        ) { webView, didCrash ->
            Timber.warn { "AIQA WebView render process gone, didCrash=$didCrash" }
            // Posting makes the detach and destroy run after the client callback returns, not
            // inside it. A failure is logged, not thrown.
            webView.post {
                runCatching {
                    webView.detachFromParent()
                    webView.destroy()
                }.onFailure {
                    Timber.e(it, "destroy render process gone WebView failed")
                }
            }
        }
        // Property initializers run before `init`, so after construction `lastUrl` is
        // "about:blank", not "".
        lastUrl = "about:blank"
    }

    override val view: View
        get() = this

    override fun dispatchIntent(intent: LiveView.LiveIntent) {
        dispatcher(intent)
    }

    /**
     * Loading is stopped and JavaScript turned off first, so the page runs no more script. The
     * view is then detached, blanked and its history cleared. `destroy` waits 500 ms on the view's
     * queue, after the blank load has been issued.
     */
    private fun releaseWebView(webView: AiqaWebView) {
        runCatching {
            webView.stopLoading()
            webView.settings.javaScriptEnabled = false
            webView.detachFromParent()
            webView.loadUrl("about:blank")
            webView.clearHistory()
            webView.removeAllViews()
            webView.postDelayed({
                destroyWebView(webView)
            }, 500)
        }.onFailure {
            Timber.e(it, "release AIQAWebView")
        }
    }

    private fun destroyWebView(webView: AiqaWebView) {
        runCatching {
            webView.destroy()
        }.onFailure {
            Timber.e(it, "destroy AIQAWebView")
        }
    }

    fun release() {
        // After release, intents arriving through `dispatchIntent` go to this no-op instead of the
        // old handler.
        dispatcher = {}
        post { releaseWebView(this) }
    }

    suspend fun loadUrlOnMain(targetUrl: String) {
        // `Main.immediate` runs `loadUrl` inline if the caller is already on the main thread;
        // otherwise it switches there first.
        withContext(Dispatchers.Main.immediate) {
            loadUrl(targetUrl)
        }
    }

    suspend fun emitEvent(event: LiveView.ViewEvent) {
        mutableEvents.emit(event)
    }

    /** The page's events under the name the JS command dispatch uses (JsCommandHandler). */
    suspend fun sendEvent(event: LiveView.ViewEvent) = emitEvent(event)
}
