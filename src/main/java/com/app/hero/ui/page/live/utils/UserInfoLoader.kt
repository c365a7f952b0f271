package com.app.hero.ui.page.live.utils

import chat.ChatEnvelope
import com.app.hero.model.TrackInfo

internal class UserInfoLoader(private val sdk: OkeLiveSdk) {
    /**
     * Hands each envelope's sender uid and payload to sdk.updateGift.
     */
    suspend operator fun invoke(envelope: ChatEnvelope): TrackInfo {
        val uid = envelope.sender.uid
        val data = envelope.payload
        return sdk.updateGift(uid, data)
    }
}
