/*
 * Callback contract for room events: a user joining, a user changing, a song being played, and
 * mute changes keyed by login id.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import com.app.hero.model.LiveSong
import com.app.hero.model.TrackInfo

interface RoomEventListener {

    fun onUserJoined(roomUser: TrackInfo)
    fun onUserChanged(roomUser: TrackInfo, roomUserOp: TrackInfo)
    fun onSongPlayed(roomSong: LiveSong, roomUser: TrackInfo)

    fun onUserMuted(loginId: String, mute: Boolean)

    /**
     * The named companion lets callers write RoomEventListener.create(resources) and receive a
     * RoomEventListenerImpl built from those resources.
     */
    companion object FACTORY2 {
        fun create(resources: Resources): RoomEventListener {
            return RoomEventListenerImpl(resources)
        }
    }
}
