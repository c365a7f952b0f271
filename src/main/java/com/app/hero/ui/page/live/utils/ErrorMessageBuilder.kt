/*
 * Writes an error report into a parameter map: the URL-encoded message, its code, the session's
 * engine and the error method name.
 */
package com.app.hero.ui.page.live.utils

/**
 * 错误消息构建器
 */
class ErrorMessageBuilder(
    private val error: String,
    private val errorCode: Int,
    private val session: SpeechSession<*>
) : (MutableMap<String, Any?>) -> Unit {

    fun fillErrorParams(map: MutableMap<String, Any?>) {
        map["error"] = java.net.URLEncoder.encode(error, "UTF-8")
        map["errorCode"] = errorCode
        map["type"] = session.engine
        map["method"] = AppToWebViewJSFunctionName.error.toString()
    }

    /**
     * Lets the builder act as a map-filling function, delegating straight to fillErrorParams.
     */
    override fun invoke(params: MutableMap<String, Any?>) {
        this@ErrorMessageBuilder.fillErrorParams(params)
    }
}
