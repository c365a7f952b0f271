/*
 * Fetches TrackInfo for a uid; clears the player listener if skipUid is the current user, and
 * queries with null when uid equals skipUid.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.TrackInfo

internal class PlayerUidLookup(private val sdk: OkeLiveSdk, private val skipUid: Long) {
    suspend operator fun invoke(uid: Long): TrackInfo? {
        if (sdk.isCurrentUser(skipUid)) sdk.live.setOkePlayerListener(null)
        // uid 与 skipUid 相同时传 null
        val userId = uid.takeIf { it != skipUid }
        return sdk.fetchSongForUser(sdk.userRepository, userId)
    }
}
