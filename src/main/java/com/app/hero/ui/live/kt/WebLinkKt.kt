/*
 * Forwards a URL and an optional name (default null) to WebViewController.dispatchWebMessage.
 */
package com.app.hero.ui.live.kt

import com.app.hero.ui.webview.WebViewController

fun openUrl(url: String?, name : String? = null) {
    WebViewController.dispatchWebMessage(url, name)
}
