/*
 * Fills a params map with the userInfoResponse method name and the data string after it passes
 * through decryptPayload.
 */
package com.app.hero.ui.page.live.utils

/** Builds the params for [AppToWebViewJSFunctionName.userInfoResponse]. */
class DataParamsBuilder(
    private val data: String
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(params: MutableMap<String, Any?>) {
        params["method"] = AppToWebViewJSFunctionName.userInfoResponse.toString()
        params["data"] = decryptPayload(data)
    }
}
