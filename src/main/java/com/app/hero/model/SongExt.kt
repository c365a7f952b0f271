package com.app.hero.model

import com.welrafen.mp3code.ChannelStrategy

/**
 * Kinds other than 0, 3, 5 and 8 yield an empty string, not an id.
 */
val SongItem2.prefixedId: String
    get() = when (kind) {
        0 -> "s_" + id
        3 -> "l_" + id
        5 -> "y_" + id
        8 -> "a_q_" + id
        else -> ""
    }

val SongMeta.isBackupsSong get() = 1 == category

/**
 * Null or unlisted types map to Default, and both 1 and 3 select Left.
 */
fun ChannelStrategy.Companion.toChannelStrategy(type: Int?): ChannelStrategy {
    return when (type) {
        1, 3 -> ChannelStrategy.Left
        4 -> ChannelStrategy.Right
        else -> ChannelStrategy.Default
    }
}

/** A queued song flagged by the server as a backup (1 in isBackupsSong). */
fun LiveSong.isBackupsSong(): Boolean = 1 == isBackUpsSongOrZero

@JvmName("isBackupsSongOf")
fun isBackupsSong(song: LiveSong): Boolean = song.isBackupsSong()

/** True when a song of the user [uid] is in [songs]. */
fun containsUser(songs: Iterable<LiveSong>, uid: Long): Boolean = songs.any { it.uid == uid }

/** The song's id with its source prefix, as the engine and the logs name a queued song; see [prefixedId]. */
fun songKey(song: LiveSong): String = when (song.songType) {
    0 -> "s_" + song.songId
    3 -> "l_" + song.songId
    5 -> "y_" + song.songId
    8 -> "a_q_" + song.songId
    else -> ""
}

/** A YouTube song (source type 5, "y_" in [songKey]), played by the YouTube player beside the engine. */
val LiveSong.isYouTube: Boolean
    get() = songType == 5

@JvmName("isYouTubeSong")
fun LiveSong.isYouTube(): Boolean = isYouTube

/** Whether the song has an accompaniment track of its own besides the video (an accompany address). */
fun hasAccompany(song: LiveSong): Boolean = !song.getAccompanyUrl().isNullOrEmpty()
