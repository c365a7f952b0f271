package com.app.hero.ui.page.live.utils

/**
 * The page's calls into the app as one object: song requests from the page reach [onCall] as
 * [JsCall.AddSong], and the error page's plain messages reach [onMessage]. Its two JavaScript
 * interfaces are the ones the AIQA page calls (AiqaWebView.addJavascriptInterface).
 */
internal class JsObject(
    private val onCall: (JsCall) -> Unit,
    onMessage: (String) -> Unit,
) {
    val dispatcher = JsCallDispatcher { call ->
        if (call.method == WebViewToAppJSFunctionName.addSongName) onCall(JsCall.AddSong(call.songType))
    }

    val relay = JsCallRelay(onMessage)

    sealed interface JsCall {
        /** The page asks for a song of [songType]. */
        class AddSong(val songType: Int) : JsCall
    }
}
