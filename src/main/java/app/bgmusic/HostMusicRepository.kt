package app.bgmusic

import android.os.Message
import app.model.BgMusicItem
import bean.MusicBean
import download.DownloadRepository

/**
 * The host's background music as the host music screen pages it, read from the room's playlist:
 * the added songs are its entries (name = the entry id), search and downloaded pages are the
 * user's own records, each entry handed on as a MusicBean.
 */
class HostMusicRepository(private val playlist: BgMusicPlaylist) : DownloadRepository {

    override suspend fun addedSongs(): List<MusicBean> = synchronized(playlist.playlist) {
        playlist.playlist.map { it.toMusicBean() }
    }

    override suspend fun addSongs(songs: List<MusicBean>) {
        songs.forEach { playlist.addItem(it.toBgMusicItem()) }
    }

    override fun searchSongs(page: Int, size: Int, query: String): Message =
        playlist.searchRecordsPage(page, size, query).withMusicBeans()

    override fun downloadedSongs(page: Int, size: Int): Message =
        playlist.fetchMyRecordsPage(page, size).withMusicBeans()

    // The page keeps its result code; its entries become MusicBeans.
    private fun Message.withMusicBeans(): Message {
        obj = (obj as? List<*>)?.filterIsInstance<BgMusicItem>()?.map { it.toMusicBean() } ?: emptyList<MusicBean>()
        return this
    }

    private fun BgMusicItem.toMusicBean(): MusicBean = MusicBean().also {
        it.name = getId()
        it.cover = getCover()
        it.songName = getTitle() ?: getName()
        it.singer = getArtist()
        it.songType = getSourceType()
        it.duration = getDuration()
        it.playUrl = getLocalPath()?.takeIf { path -> path.isNotEmpty() } ?: getUrl()
    }

    private fun MusicBean.toBgMusicItem(): BgMusicItem = BgMusicItem().also {
        it.setId(name)
        it.setCover(cover)
        it.setTitle(songName)
        it.setName(songName)
        it.setArtist(singer)
        it.setSourceType(songType)
        it.setDuration(duration)
        it.setUrl(playUrl)
    }
}
