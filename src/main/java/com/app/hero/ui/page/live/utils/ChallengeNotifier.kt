/*
 * Declares how a challenge result is announced for a room song, and builds the Resources-backed
 * implementation through create, so callers never name the internal class.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import com.app.hero.model.LiveSong
import com.app.hero.ui.page.live.RoomDataProvider

interface ChallengeNotifier {

    fun notifyResult(
        challenge: RoomDataProvider,
        roomSong: LiveSong,
        completion: Int
    )

    companion object {
        fun create(resources: Resources): ChallengeNotifier {
            return ChallengeNotifierImpl(resources)
        }
    }
}
