package com.app.hero.model

import app.pribetec.RoomInfo

/** The song id as room logs send it: "-1" for a song of type 3, else the song's own id. */
fun RoomInfo.RoomInfoSong.getDisplayId(): String = if (songType() == 3) "-1" else songId
