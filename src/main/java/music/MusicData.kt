package music

/** The songs of the host music lists as the server lists them. */
object MusicData {
    /**
     * One song: flag is its server id, path its file path under the page's base url (url is the
     * two joined), with its texts, cover, lyric and length.
     */
    data class Entry(
        val flag: String = "",
        val songName: String? = null,
        val singer: String? = null,
        val cover: String? = null,
        val lyric: String? = null,
        val path: String = "",
        val url: String = "",
        val playUrl: String? = null,
        val duration: Int = 0,
    )
}
