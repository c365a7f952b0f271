package com.app.hero.ui.page.live.utils

/** Builds the unsupported-method message for a JS call. */
internal class UnsupportedMethodMessage(private val call: JsCallDispatcher.JsCall) : () -> String {
    /**
     * A null method appears as the text null in the message.
     */
    override fun invoke(): String = "not supported method: ${call.method?.let { it.toString() } ?: "null"}"
}
