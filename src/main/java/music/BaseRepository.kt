package music

import app.network.ApiEndpoint
import app.network.UrlConfig.getUrl
import app.query.QueryMap
import json.JsonField

/**
 * The host music lists the server keeps: a room's songs by category, and the background songs it
 * recommends. A page's song paths are relative to its [Page.baseUrl].
 */
open class BaseRepository : source.BaseRepository() {

    /** One page of songs; nextPage is the page to ask for next, 0 when this is the last. */
    data class Page(
        @JsonField("list") val items: List<MusicData.Entry> = emptyList(),
        @JsonField("baseUrl") val baseUrl: String = "",
        @JsonField("nextPage") val nextPage: Int = 0,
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

    suspend fun loadBgSongs(roomId: Int, page: Int, size: Int): Result<Page> =
        getResult<Page>(
            getUrl(ApiEndpoint.GET_SONG_RECOM_LIST),
            QueryMap {
                put("roomId", roomId)
                put("page", page)
                put("pageSize", size)
            },
        )
}
