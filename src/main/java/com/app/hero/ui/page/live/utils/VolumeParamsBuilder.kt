/*
 * Fills a params map with the micVolumeResponse method name and the room bridge's current
 * recordVolume.
 */
package com.app.hero.ui.page.live.utils

/** Builds the params for [AppToWebViewJSFunctionName.volumeMethod]. */
internal class VolumeParamsBuilder(
    private val manager: AIQAManagerImpl
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(params: MutableMap<String, Any?>) {
        params["method"] = AppToWebViewJSFunctionName.micVolumeResponse.toString()
        // Read at invoke time, not construction.
        params["volume"] = manager.roomBridge().recordVolume
    }
}
