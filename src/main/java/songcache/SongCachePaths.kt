package songcache

import app.util.StorageUtil
import com.app.hero.ui.page.live.utils.RoomSong
import util.StoragePaths

/** Where a room song's encrypted download is cached, and the one file it is decrypted into for playing. */
object SongCachePaths {
    fun cachedPath(song: RoomSong): String = StoragePaths.Song.cachePath(song.songId)

    fun playPath(): String = StorageUtil.INSTANCE.getPlayableTempPath()
}
