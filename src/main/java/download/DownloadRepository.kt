package download

import android.os.Message
import bean.MusicBean

/**
 * The host's background music songs on this device: those added to the host's list, and pages of
 * searched or downloaded songs. A page comes as a Message: obj holds the List of MusicBean, what
 * the result code (2 for a failed load).
 */
interface DownloadRepository {
    suspend fun addedSongs(): List<MusicBean>

    suspend fun addSongs(songs: List<MusicBean>)

    /** Page [page] of [size] songs matching [query]. */
    fun searchSongs(page: Int, size: Int, query: String): Message

    /** Page [page] of [size] downloaded songs. */
    fun downloadedSongs(page: Int, size: Int): Message
}
