package com.app.hero.ui.page.web

import com.app.hero.ui.webview.WebViewController

/** Hands [url] to [controller]: a native order runs at once, any other url opens in the browse screen. */
fun dispatchUrl(controller: WebViewController, url: String?) = controller.openUrl(url, null)
