package com.app.hero.ui.page.live.utils

/** The page's accompaniment volume answer; 0 marks it as not changed by the user. */
internal class VolumeChangeMessage(
    private val manager: AIQAManagerImpl
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(params: MutableMap<String, Any?>) {
        params["method"] = AppToWebViewJSFunctionName.accompVolumeResponse.toString()
        params["volume"] = manager.roomBridge().accompanyVolume()
        params["userChange"] = 0
    }
}
