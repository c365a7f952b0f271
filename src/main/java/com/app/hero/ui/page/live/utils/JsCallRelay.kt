/*
 * Passes the raw string from JavaScript to onJsCall, and ignores null bodies.
 */
package com.app.hero.ui.page.live.utils

import android.webkit.JavascriptInterface

internal class JsCallRelay(private val onJsCall: (String) -> Unit) {
    /**
     * JS调用APP入口
     */
    @JavascriptInterface
    fun handleJSCall(body: String?) = body?.let { onJsCall(it) }
}
