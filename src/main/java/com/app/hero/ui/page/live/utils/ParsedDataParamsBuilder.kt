/*
 * Fills a params map with the httpResponse method name, the given url, and the json string parsed
 * into a Gson JsonElement.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.GsonProvider
import com.google.gson.JsonElement
import app.log.AppLog as Logger

/** Builds the params for [AppToWebViewJSFunctionName.urlDataMethod]. */
class ParsedDataParamsBuilder(
    private val url: String,
    private val json: String
) : (MutableMap<String, Any?>) -> Unit {
    /**
     * Overwrites only the method, url and data keys; other entries already in the map stay.
     */
    override fun invoke(params: MutableMap<String, Any?>) {
        params["method"] = AppToWebViewJSFunctionName.httpResponse.toString()
        params["url"] = url
        // Parse failures are logged and sent as null
        params["data"] = runCatching { GsonProvider.GSON.fromJson(json, JsonElement::class.java) }
            .onFailure { Logger.d(it, "fromJsonSafely") }
            .getOrNull()
    }
}
