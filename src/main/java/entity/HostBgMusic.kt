package entity

import app.chat.model.Entity

/**
 * A song in the host's background music history, as the host music store keeps it: uniqueId is
 * the list id ("v2_" + flag for server songs, the song id for local ones), id the song id, and
 * insertedAt orders the history; status is the record's state (1 when written by the host list).
 */
data class HostBgMusic(
    val uniqueId: String = "",
    val id: String = "",
    val songName: String? = "",
    val singer: String? = "",
    val cover: String? = "",
    val lyric: String? = null,
    val songType: Int = 0,
    val playUrl: String? = null,
    val duration: Int = 0,
    val insertedAt: Long = 0L,
    val status: Int = 0,
) : Entity
