package app.live.gift3

import android.webkit.JavascriptInterface
import app.log.a_2

internal class WebViewCloseBridge(
    private val onClose: () -> Unit
) {
    /**
     * WebView calls this from its JavaScript bridge thread, not the main thread, so onClose runs
     * there too.
     */
    @JavascriptInterface
    fun close() {
        a_2.a.f("WebView close")
        onClose()
    }
}
