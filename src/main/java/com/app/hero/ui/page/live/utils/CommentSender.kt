/*
 * Sends a comment for a track to the listed users at a playback time; createSender returns a
 * RoomMessageSender built from Resources.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import com.app.hero.model.TrackInfo

interface CommentSender {
    fun sendComment(roomUser: TrackInfo, text: String, userIds: List<Long>, currTime: Float)

    companion object {
        fun createSender(resources: Resources): CommentSender = RoomMessageSender(resources)
    }
}
