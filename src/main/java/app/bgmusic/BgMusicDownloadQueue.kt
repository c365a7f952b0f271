/*
 * Queues background-music downloads, capped together with the saved playlist at 20 songs, and
 * turns each result into EventBus notifications on the main thread. addItem checks the cap and the
 * file cache on a new thread, then starts a SongDownloader whose listener is this queue. taskList
 * holds the active downloaders and is guarded by its own monitor, because downloader callbacks and
 * UI calls reach it from different threads. On success the item is added to the audio config's
 * playlist and the list is saved before the finish event is posted.
 */
package app.bgmusic

import app.api.EventBus
import app.live.LiveManager
import app.model.BgMusicItem
import app.util.DataCache
import app.util.Logger
import app.util.MessageHelper
import com.app.hero.ui.context.ActivityStack
import com.app.hero.ui.context.HeroApplication

class BgMusicDownloadQueue : SongDownloadListener {

    private val taskList = ArrayList<SongDownloader>()

    fun addItem(item: BgMusicItem) {
        // The cap check and the file lookup run off the calling thread; results come back through
        // onSuccess, onProgress or onFail.
        Thread { enqueueItem(this, item) }.start()
    }

    /**
     * Each task is cancelled and dropped, but the items' progress and downloading flags are not
     * reset here.
     */
    fun cancelAll() {
        synchronized(taskList) {
            for (task in taskList) {
                task.cancel()
            }

            taskList.clear()
        }
    }

    fun isDownloading(item: BgMusicItem): Boolean {
        synchronized(taskList) {
            for (task in taskList) {
                // Matches by song id, so another BgMusicItem for the same song also counts as
                // downloading.
                if (task.dataItem.getSongId() == item.getSongId()) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Resets the item's display state, then cancels and removes the most recently added task with
     * the same song id. A null id is compared as an empty string.
     */
    fun removeItem(item: BgMusicItem) {
        item.setProgress(0f)
        item.setDownloading(false)

        val songId = item.getSongId() ?: ""
        synchronized(taskList) {
            var index = taskList.size - 1
            while (index >= 0) {
                val task = taskList[index]
                if (task.getSongId() == songId) {
                    task.cancel()
                    taskList.removeAt(index)
                    return
                }

                index--
            }
        }
    }

    /**
     * removeItem sets progress to 0, so progress is set to 1 again afterwards.
     */
    override fun onSuccess(item: BgMusicItem) {
        removeItem(item)

        item.setProgress(1f)
        item.setDownloading(false)
        val songId = item.getSongId() ?: ""
        val dic = mapOf(
            "key" to "finish",
            "data" to songId
        )

        LiveManager.getInstance().getAudioConfig().addItem(item)
        LiveManager.getInstance().getAudioConfig().saveMusicList()

        HeroApplication.postToMainThread { notifyQueueChanged(dic) }
    }

    /**
     * Marks the item as downloading and posts a progress event whose value is sent as text.
     */
    override fun onProgress(item: BgMusicItem, progress: Float) {
        item.setProgress(progress)
        item.setDownloading(true)
        val songId = item.getSongId() ?: ""
        val dic = mapOf(
            "key" to "progress",
            "data" to songId,
            "progress" to progress.toString()
        )

        HeroApplication.postToMainThread { notifyProgress(dic) }
    }

    override fun onFail(item: BgMusicItem) {
        removeItem(item)

        item.setProgress(0f)
        item.setDownloading(false)
        val songId = item.getSongId() ?: ""
        val dic = mapOf(
            "key" to "error",
            "data" to songId
        )

        HeroApplication.postToMainThread { notifyError(dic) }
    }

    companion object {

        private fun enqueueItem(queue: BgMusicDownloadQueue, item: BgMusicItem) {
            val count = LiveManager.getInstance().getAudioConfig().playlist.size
            // The saved playlist count plus the active tasks is checked: 18 saved songs and 2
            // running downloads make 20, so the item is rejected with a warning and onFail.
            if (count + synchronized(queue.taskList) { queue.taskList.size } >= 20) {
                HeroApplication.postToMainThread { showQueueFullToast() }
                queue.onFail(item)
                return
            }

            val cache = DataCache.instance
            val path = cache.getBgFilePath("${item.getSongId()}")
            // A file already cached under this id counts as a finished download and goes straight
            // to the playlist.
            if (cache.isFileExist(path)) {
                queue.onSuccess(item)
                return
            }

            // Progress 0 is reported before the task is added, so listeners see the item as
            // downloading at once.
            queue.onProgress(item, 0f)
            val task = SongDownloader()
            synchronized(queue.taskList) { queue.taskList.add(task) }
            task.listener = queue
            task.startDownload(item)
        }

        private fun notifyQueueChanged(dic: Map<String, String>) {
            Logger.kLog("通知，背景播放列表发生变化。。。。。。。。。。。")
            EventBus.getInstance().post("HostSingDownloadBgmNotification", dic)
            // A second event with no payload tells listeners that the background playlist itself
            // changed.
            EventBus.getInstance().post("HostSingChangeBgMusicNotification", null)
        }

        private fun showQueueFullToast() {
            MessageHelper.showWarningDialog(
                ActivityStack.getInstance().getTopActivity(),
                "最多添加20首背景音乐唷～"
            )
        }

        private fun notifyError(dic: Map<String, String>) {
            EventBus.getInstance().post("HostSingDownloadBgmNotification", dic)
        }

        private fun notifyProgress(dic: Map<String, String>) {
            EventBus.getInstance().post("HostSingDownloadBgmNotification", dic)
        }
    }
}
