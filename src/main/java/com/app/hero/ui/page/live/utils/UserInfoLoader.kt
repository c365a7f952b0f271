package com.app.hero.ui.page.live.utils

import app.chat.model.SongItem as ChatEnvelope
import com.app.hero.model.TrackInfo

internal class UserInfoLoader(private val sdk: OkeLiveSdk) {
    /**
     * Hands each envelope's queue user id and cached info row to sdk.updateGift.
     */
    suspend operator fun invoke(envelope: ChatEnvelope): TrackInfo {
        val uid = envelope.user().userId
        val data = envelope.info()
        return sdk.updateGift(uid, data)
    }
}
