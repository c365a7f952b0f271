package com.app.hero.ui.live.list

import app.network.ApiEndpoint
import app.network.UrlConfig

/** What the K-room list is built from. */
object LiveListModule {
    /** The address of the recommended room list, the list's first tab. */
    @JvmStatic
    fun provideUrl(): String = UrlConfig.getUrl(ApiEndpoint.GET_RECOMM_ROOM_LIST)
}
