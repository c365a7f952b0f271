package com.app.hero.ui.page.live.utils

/** The page's system volume answer: the music stream's volume, 0 to 1. */
internal class VolumeMessage(
    private val manager: AIQAManagerImpl
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(params: MutableMap<String, Any?>) {
        params["method"] = AppToWebViewJSFunctionName.systemVolumeResponse.toString()
        params["volume"] = getStreamVolume(manager.context)
    }
}
