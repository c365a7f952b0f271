/*
 * Exposes close() to page JavaScript; each call logs, then runs onClose.
 */
package app.live.gift3

import android.webkit.JavascriptInterface
import timber.log.Timber

internal class WebViewCloseBridge(
    private val onClose: () -> Unit
) {
    @JavascriptInterface
    fun close() {
        Timber.i("WebView close")
        onClose()
    }
}
