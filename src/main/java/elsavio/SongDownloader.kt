package elsavio

import app.coroutine.transformString
import app.download3.SongDownloader as DownloadWorker
import app.util.DataCache
import app.util.Logger

/**
 * Downloads HF song and lyric files on a background queue.
 */
class SongDownloader {
    private val taskList = mutableListOf<KtvSongApi.SongInfo>()
    private var worker: Thread? = null

    companion object {
        /**
         * Shared instance whose queue is drained by at most one worker thread at a time.
         */
        val instance: SongDownloader = SongDownloader()
    }

    /**
     * A worker starts only when none is running. drainQueue clears worker once the list is empty,
     * so the next enqueue starts a new one.
     */
    fun enqueue(song: KtvSongApi.SongInfo) {
        synchronized(taskList) {
            taskList.add(song)
            if (worker == null) {
                worker = Thread { drainQueue() }.also { it.start() }
            }
        }
    }

    private fun drainQueue() {
        while (true) {
            val song = synchronized(taskList) {
                if (taskList.isEmpty()) {
                    worker = null
                    return
                }
                taskList.removeAt(0)
            }
            downloadSong(song)
        }
    }

    /**
     * Runs on the calling thread. Name and artist are handled separately: a null one is skipped,
     * and a failure of one is caught without stopping the other.
     */
    fun downloadSong(song: KtvSongApi.SongInfo) {
        val cache = DataCache.instance
        val basePath = cache.getCacheFilePath("/ElsaVioInfo/")

        song.songName?.let {
            val local = basePath + transformString(it)
            cache.createFileDir(basePath)
            val downloader = DownloadWorker(null)
            try {
                val result = downloader.fetchFile(it, local)
                Logger.kLog("HF SONG 下载结果：$result")
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cache.deleteFile(local)
            }
        }

        song.artist?.let { artist ->
            val local = basePath + transformString(artist)
            cache.createFileDir(basePath)
            val downloader = DownloadWorker(null)
            try {
                val result = downloader.fetchFile(artist, local)
                Logger.kLog("HF LRC 下载结果：$result")
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cache.deleteFile(local)
            }
        }
    }
}
