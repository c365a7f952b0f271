package music

import app.network.ApiEndpoint
import app.network.UrlConfig.getUrl
import app.query.QueryMap
import com.google.gson.annotations.SerializedName

/**
 * The host music lists the server keeps: a room's songs by category, and the background songs it
 * recommends. A page's song paths are relative to its [Page.baseUrl].
 */
open class BaseRepository : source.BaseRepository() {

    /** One page of songs; nextPage is the page to ask for next, 0 when this is the last. */
    data class Page(
        @SerializedName("list") val items: List<MusicData.Entry> = emptyList(),
        @SerializedName("baseUrl") val baseUrl: String = "",
        @SerializedName("nextPage") val nextPage: Int = 0,
    )

    suspend fun loadCategorySongs(roomId: Int, category: Int, page: Int, size: Int): Result<Page> =
        getResult<Page>(
            getUrl(ApiEndpoint.GET_SONG_INFO_BY_SONG_TYPE),
            QueryMap {
                put("roomId", roomId)
                put("songType", category)
                put("page", page)
                put("pageSize", size)
            },
        )

    /** Where a background song plays from: the reply's "a" is its address. */
    data class MusicSource(@SerializedName("a") val url: String = "")

    /** The address of [songId], one of the room's own songs. */
    suspend fun getRoomSongUrl(roomId: Int, songId: String): Result<MusicSource> =
        loadPlayUrl(roomId, songId, ROOM_SONG)

    /** The address of [songId], a recording of the user [userId]. */
    suspend fun getUserSongUrl(userId: Long, songId: String, roomId: Int): Result<MusicSource> =
        loadPlayUrl(roomId, songId, USER_SONG, userId)

    /** The address of [songId] from the song library. */
    suspend fun getSongUrl(roomId: Int, songId: String): Result<MusicSource> =
        loadPlayUrl(roomId, songId, LIBRARY_SONG)

    /** A reply without an address is a failure. */
    private suspend fun loadPlayUrl(roomId: Int, songId: String, type: Int, userId: Long? = null): Result<MusicSource> =
        getResult<MusicSource>(
            getUrl(ApiEndpoint.GET_KTV_MUSIC_PLAY_URL),
            QueryMap {
                put("a", songId)
                put("b", type)
                put("roomId", roomId)
                if (userId != null) put("userId", userId)
            },
        ).mapCatching { source -> source.also { require(it.url.isNotEmpty()) { "no play url for song $songId" } } }

    suspend fun loadBgSongs(roomId: Int, page: Int, size: Int): Result<Page> =
        getResult<Page>(
            getUrl(ApiEndpoint.GET_SONG_RECOM_LIST),
            QueryMap {
                put("roomId", roomId)
                put("page", page)
                put("pageSize", size)
            },
        )

    private companion object {
        /** The song types the play address is asked for with, as the background list marks them. */
        const val ROOM_SONG = -998
        const val USER_SONG = -1
        const val LIBRARY_SONG = 0
    }
}
