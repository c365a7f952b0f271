package com.app.hero.ui.page.live.utils

/** Builds the params for [AppToWebViewJSFunctionName.trueDataMethod] with `data` set to true. */
object TrueDataParamsBuilder : (MutableMap<String, Any?>) -> Unit {
    /**
     * Holds no state, so one shared object serves every call; data is always true.
     */
    override fun invoke(params: MutableMap<String, Any?>) {
        params["method"] = AppToWebViewJSFunctionName.supportAudioResponse.toString()
        params["data"] = true
    }
}
