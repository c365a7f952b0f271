package com.app.hero.model

/**
 * A song that can be requested in a room: its id, texts, kinds and the YouTube source.
 */
interface SongItem {
    val songId: String
    val songName: String
    val songArtist: String
    val songType: Int
    val lrcType: Int
    val ytVideoId: String
    val ytOffset: Float
    val ytBackup: Int
    val questionWebZipUrl: String?
    val questionWebZipVersion: Int
    val recommend: String?

    /** Whether the song's length is shown; shown unless the song says otherwise. */
    val isShowTimeEnabled: Boolean
        get() = true

    val showTime: Boolean
        get() = isShowTimeEnabled
}
