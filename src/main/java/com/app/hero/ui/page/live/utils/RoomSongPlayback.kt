package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.app.hero.model.isYouTube
import util.StoragePaths

// How startRoomSong plays a queued song, read from the fields the server sent with it.

/** The lyric type the song starts with, until its lyrics are resolved. */
fun RoomSong.startIndex(): Int = lrcType

/** YouTube songs are played by the external (YouTube) player. */
fun RoomSong.usesExternalPlayer(): Boolean = isYouTube

/** Seconds into the track where singing starts. */
fun RoomSong.startSeconds(): Float = timeDifferenceOrZero

/** 1 when the engine mixes the song with echo cancellation (isAECMode). */
fun RoomSong.mixFlag(): Int = isAECMode ?: 0

/** A song with its own file address is played on this device. */
fun RoomSong.playsLocally(): Boolean = !song.isNullOrEmpty()

fun RoomSong.songUrl(): String = song.orEmpty()

fun RoomSong.songMid(): String = songId

/** The song's track (songTrackType), 0 when not given. */
fun RoomSong.trackType(): Int = songChannelType ?: 0

/** The song's source (songSourceType): 8 is an AIQA song from the song cache. */
val RoomSong.sourceType: Int get() = songType

/** A song whose original vocal can be switched on as a guide while singing. */
fun LiveSong.hasGuideVocal(): Boolean = isOrgSongOpen

/** A song that takes no linked mic (isLmSong 0). */
fun RoomSong.isSongDisabled(): Boolean = isLmSong == 0

/** The song's file in the song cache, where the engine reads a queued song from. */
fun RoomSong.songFileName(): String = StoragePaths.Song.cachePath(songId)
