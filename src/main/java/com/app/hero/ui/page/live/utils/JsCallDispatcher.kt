/*
 * Takes JSON calls from page JavaScript and hands them to the Kotlin callback given at
 * construction. handleJSCall runs the body through encryptPayload, parses the result into a JsCall
 * and passes it to onJsCall.
 */
package com.app.hero.ui.page.live.utils

import android.webkit.JavascriptInterface
import app.coroutine.debug
import app.log.AppLog as Logger
import com.app.hero.model.GSON

internal class JsCallDispatcher(private val onJsCall: (JsCall) -> Unit) {
    /**
     * JS调用APP入口
     */
    @JavascriptInterface
    fun handleJSCall(body: String?) {
        try {
            // A null body, or a failed encryptPayload, gives a null payload, so no call is parsed
            // or delivered.
            val payload = body?.encryptPayload()
            debug(Logger) {
                "handleJSCall: $payload"
            }
            // Parsing and the callback both run inside the try, so an exception from either is
            // only logged.
            payload?.let {
                // Missing JSON fields keep the defaults declared in JsCall.
                val jsCall: JsCall = GSON.fromJson(it, JsCall::class.java)
                onJsCall(jsCall)
            }
        } catch (e: Exception) {
            Logger.d(e, "handleJSCall")
        }
    }

    @JavascriptInterface
    fun debugLogToConsole(msg: String?) {
    }

    /**
     * WebView通过handleJSCall传入的调用参数
     */
    data class JsCall(
        val method: WebViewToAppJSFunctionName? = null,
        val userId: String? = null,
        val opUserId: String? = null,
        val requestUserId: String? = null,
        val leaveUserId: String? = null,
        val url: String? = null,
        val data: String? = null,
        val isEncrypt: Boolean = false,
        val needCallBack: Boolean = false,
        val userIds: String? = null,
        val volume: Float? = null,
        val syncTime: Boolean = false,
        val alert: Boolean = false,
        val animation: Boolean = false,
        val songId: String? = null,
        val songType: Int = 0,
        val type: Int = 0,
        val time: Float = 0f,
        val st: Float = 0f,
        val dur: Float = 0f,
        val fadeIn: Float = 0f,
        val fadeOut: Float = 0f,
        val event: String? = null,
        val open: Int? = null
    )
}
