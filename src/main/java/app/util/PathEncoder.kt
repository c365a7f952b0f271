package app.util

/**
 * File paths of songs, lyrics and background music by id.
 */
object PathEncoder {
    /** The background music file of the id. */
    fun getFilePath(songId: String?): String = DataCache.instance.getBgFilePath(songId)

    object SongPaths {
        fun getSongFilePath(songId: String?): String = StorageUtil.PathEncoder.encode(songId) + ".mp3"

        fun getLyricFilePath(songId: String?): String = StorageUtil.PathEncoder.encodeName("$songId.lrc")
    }
}
