package com.app.hero.model

/** The song's id, under the name the room's relation check passes it by. */
fun LiveSong.isPrivateAlert(): String = songId
