/*
 * Mapping helpers: a LiveSong becomes a RoomUser track entry carrying its profile fields, and a
 * queue user gets a car flag byte and a self check.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.app.hero.model.TrackInfo
import com.welrafen.okelive.QueueUser
import app.ids.CurrentUser

private fun LiveSong.toRoomUser(): TrackInfo = RoomUser(
    uid = uid,
    userName = userName,
    userAvatar = userAvatar,
    userGender = userGender,
    userLevel = userLevel
)

fun convert(song: LiveSong): TrackInfo = song.toRoomUser()

/**
 * Returns 1 when the user has a car, otherwise -1.
 */
fun QueueUser.vehicle(): Byte = if (haveCar) 1.toByte() else (-1).toByte()

fun QueueUser.isSelf(): Boolean = CurrentUser.isSelf(userId)
