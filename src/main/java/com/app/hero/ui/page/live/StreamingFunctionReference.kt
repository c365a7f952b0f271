/*
 * Function object that forwards a path and parameter map to the given ApiService's streaming call
 * and returns its response body.
 */
package com.app.hero.ui.page.live

import app.query.ApiService
import okhttp3.ResponseBody

class StreamingFunctionReference(private val receiver: ApiService) :
    suspend (String, Map<String, Any?>) -> ResponseBody {
    override suspend fun invoke(
        path: String,
        params: Map<String, Any?>
    ): ResponseBody {
        return receiver.streaming(path, params)
    }
}
