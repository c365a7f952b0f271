/*
 * Downloads one background-music item and reports the outcome through listener. startDownload
 * picks the URL, fetching one from the server when the item has none and its status is -1.
 * downloadSong then hands that URL to an app.download3.SongDownloader that writes to a temporary
 * path. The inner callback renames that file into place on completion and reports success or
 * failure. The downloader is dropped on completion, removal or a failed start, so the next call
 * creates a fresh one. dataItem is shared with the callbacks, which update its fileSize and read
 * its songId.
 */
package app.bgmusic

import app.chorus.download.SongActionListener2
import app.chorus.download.UserSession
import app.model.BgMusicItem
import app.network.ApiEndpoint
import app.network.HttpClientUtil
import app.network.UrlConfig
import app.util.DataCache
import app.util.DeviceInfo
import app.util.JsonUtil
import app.util.SecureFileUtils
import com.welrafen.kcrypt.KCryptor
import org.json.JSONObject

class SongDownloader {
    var listener: SongDownloadListener? = null
    /**
     * Created lazily by downloadSong and reused while still set.
     */
    var downloader: app.download3.SongDownloader? = null
    /**
     * Set by startDownload; getSongId and the callbacks read it, so startDownload must run first.
     */
    lateinit var dataItem: BgMusicItem

    fun startDownload(item: BgMusicItem) {
        this.dataItem = item
        val url = this.dataItem.url ?: ""
        if (url.isNotEmpty()) {
            // Uses the item's stored fileSize; a null songId skips the download without notifying
            // the listener.
            item.songId?.let { downloadSong(it, url, this.dataItem.fileSize) }
        } else if (this.dataItem.status == -1) {
            // Fetches on the calling thread; the new URL is saved on the item, and the download is
            // started with a size of 100.
            val newUrl = fetchDownloadUrl()
            if (newUrl != null) {
                dataItem.apply {
                    this.url = newUrl
                    this.songId?.let { downloadSong(songId = it, url = newUrl, 100) }
                }
            } else {
                listener?.onFail(this.dataItem)
            }
        } else {
            listener?.onFail(this.dataItem)
        }
    }

    fun fetchDownloadUrl(): String? {
        // GET query carrying platform, channel, client version, user id and the item id.
        val url: String = UrlConfig.getUrlForPath(ApiEndpoint.GET_REC_MP3) + "?platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId() + "&client_version=" + DeviceInfo.getVersionName() + "&user_id=" + UserSession.getInstance().userId + "&id=" + dataItem.itemId
        val httpClientUtil = HttpClientUtil()
        try {
            var respData = httpClientUtil.sendGetForBytes(url)
            if (KCryptor.isEncrypted(respData)) {
                respData = KCryptor.decrypt(respData)
            }
            val resp = String(respData)
            val respObj = JSONObject(resp)

            val o = JsonUtil.getInt(respObj, "o")
            // An "o" of 0 returns the "a" field; any other value or any exception yields null.
            if (o == 0) {

                return JsonUtil.getString(respObj, "a")
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun downloadSong(songId: String, url: String, fSize: Int) {
        if (this.downloader == null) {
            this.downloader = app.download3.SongDownloader(object : SongActionListener2 {
                override fun onSongAdded(songId: String?) {
                    if (songId == dataItem.songId) {
                        val key = "tmp"
                        val songPath: String = DataCache.getBgFilePath(songId)
                        // A finished temporary file "Ptmp" is renamed to "P", and success is
                        // reported only if the final file exists.
                        val cacheFilePathTmp = songPath + key
                        val cacheFilePath = DataCache.getBgFilePath(songId)
                        SecureFileUtils.renameFile(cacheFilePathTmp, cacheFilePath)
                        if (DataCache.fileExists(cacheFilePath)) {
                            listener?.onSuccess(dataItem)
                        } else {
                            listener?.onFail(dataItem)
                        }
                    } else {
                        listener?.onFail(dataItem)
                    }
                    // Cleared after every completion so the next downloadSong builds a new
                    // downloader.
                    downloader = null
                }

                override fun onSongStateChanged(songId: String?, fileSize: Int) {
                }

                override fun onSongProgress(songId: String?, fileSize: Int) {
                }

                override fun onSongPaused(songId: String?, fileSize: Int) {
                    // Only grows the expected total, which is the denominator of later progress
                    // reports.
                    if (songId == dataItem.songId && fileSize > dataItem.fileSize) {
                        dataItem.fileSize = fileSize
                    }
                }

                override fun onSongFailed(songId: String?, fileSize: Int) {

                }

                override fun onSongFinished(songId: String?, fileSize: Int) {
                    if (songId == dataItem.songId) {
                        if (dataItem.fileSize > 0) {
                            // Reports a fraction: 512 of 2048 gives 0.25. A total of 0 reports 0
                            // to avoid dividing by zero.
                            val pro: Float = fileSize.toFloat() / dataItem.fileSize.toFloat()
                            listener?.onProgress(dataItem, pro)
                        } else {
                            listener?.onProgress(dataItem, 0f)
                        }
                    }
                }

                override fun onSongRemoved(songId: String?) {
                    listener?.onFail(dataItem)
                    downloader = null
                }

                override fun onSongResumed(songId: String?, fileSize: Int) {

                }
            })
        }
        try {
            val key = "tmp"
            val songPath: String = DataCache.getBgFilePath(songId)
            // Downloads to the final path with "tmp" appended, so a partial file never sits at the
            // final path.
            val cacheFilePathTmp = songPath + key
            downloader?.startDownload(songId, url, cacheFilePathTmp, fSize)
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed start reports the error and drops the downloader.
            listener?.onFail(dataItem)
            downloader = null
        }
    }

    fun cancel() {
        // With listener cleared, any later callback reports to nobody.
        downloader?.cleanup()
        downloader = null
        listener = null
    }

    fun getSongId(): String {
        return dataItem.songId ?: ""
    }

}
