package download

import android.os.Message
import app.chorus.download.DownloadManager
import app.download2.PrefsStore
import bean.MusicBean
import com.app.hero.model.GsonProvider
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.LocalSong2

/**
 * The host's background songs on this device: the list the host added (kept in the signed-in
 * user's settings) and pages of the songs downloaded to the device. A page's Message holds the
 * songs in obj and in what 1 when more pages follow, 0 on the last page, 2 when the load failed.
 */
object LocalMusicRepository : DownloadRepository {
    private const val KEY_ADDED = "host_added_bg_music"
    private const val MORE = 1
    private const val LAST = 0
    private const val FAILED = 2

    override suspend fun addedSongs(): List<MusicBean> = withContext(Dispatchers.IO) { readAdded() }

    /** Adds the songs after those already added; a song already in the list (same name) is replaced. */
    override suspend fun addSongs(songs: List<MusicBean>) = withContext(Dispatchers.IO) {
        val names = songs.mapNotNull { it.name }.toSet()
        val list = readAdded().filterNot { it.name in names } + songs
        PrefsStore.put(KEY_ADDED, GsonProvider.getGson().toJson(list))
    }

    override fun searchSongs(page: Int, size: Int, query: String): Message = downloadedPage(page, size, query)

    override fun downloadedSongs(page: Int, size: Int): Message = downloadedPage(page, size, "")

    private fun readAdded(): List<MusicBean> {
        val json = PrefsStore.get<String?>(KEY_ADDED, null) ?: return emptyList()
        return GsonProvider.getGson().fromJson<List<MusicBean>>(json, object : TypeToken<List<MusicBean>>() {}.type)
            ?: emptyList()
    }

    /** Page [page] (from 1) of [size] downloaded songs whose name or singer contains [query]. */
    private fun downloadedPage(page: Int, size: Int, query: String): Message {
        val message = Message.obtain()
        try {
            val songs = DownloadManager.getInstance().findDownloaded(query)
            val from = ((page - 1) * size).coerceIn(0, songs.size)
            val to = (from + size).coerceAtMost(songs.size)
            message.obj = songs.subList(from, to).map { it.toMusicBean() }
            message.what = if (to < songs.size) MORE else LAST
        } catch (e: Exception) {
            message.what = FAILED
        }
        return message
    }

    /** A downloaded server song plays from its local file; its name is "s_" + its song id. */
    private fun LocalSong2.toMusicBean(): MusicBean = MusicBean().also {
        it.name = "s_$songId"
        it.songName = songName ?: title
        it.singer = singer ?: artist
        it.cover = coverUrl
        it.songType = 0
        it.playUrl = path ?: localKey
    }
}
