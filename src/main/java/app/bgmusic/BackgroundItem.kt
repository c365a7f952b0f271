/*
 * Keeps one shared lead-vocal controller, reached through getInstance, whose state is split
 * between leadOn (what the user last requested), leadInit (preparation already started for this
 * song), galnoTecEnable and songId. startSing must run before toggleGalnoTec, because it picks the
 * song id and computes the enable flag. Worker threads and tasks posted to the main looper both
 * read and write these fields. Errors while fetching, downloading, encrypting or decrypting reset
 * leadOn and leadInit and report to the DownloadCallback listener. release drops queued posts, the
 * running download, the SDK and the listener.
 */
package app.bgmusic

import android.os.Handler
import android.os.Looper
import app.chorus.download.UserSession
import exception.NetworkException
import app.network.ApiEndpoint
import app.network.FileDownloadTask
import app.network.HttpClientUtil
import app.network.UrlConfig
import app.util.DataCache
import app.util.FileCipher
import app.util.Logger
import app.util.PathEncoder
import com.welrafen.okelive.OkeLive
import org.json.JSONObject

/**
 * Manages lead (guide) vocals for the current song. The flow is: toggleGalnoTec calls
 * prepareLeadSong. If the song file is missing, the lead info is fetched and the file downloaded
 * on worker threads. The file is then encrypted in place and decrypted to a temp file, and
 * startLead runs on the main looper.
 */
class BackgroundItem {

    /**
     * 下载文件回调
     */
    private class LeadDownloadCallback(
        private val path: String,
        private val item: BackgroundItem
    ) : (Float, String?) -> Unit {

        override fun invoke(p: Float, err: String?) {
            onDownloadResult(p,err)
        }

        /**
         * There are three outcomes: an error string wins over any progress value, a negative
         * progress without an error is treated as a cancel, and anything else is progress. Files
         * are deleted on the calling thread, while listener calls are posted to the main looper.
         */
        fun onDownloadResult(p: Float, err: String?) {
            Logger.kLog("downloadFile() callback path:$path,  p:$p, err:$err")

            when {
                err != null -> {
                    // Clearing both flags makes the next toggleGalnoTec start preparation from
                    // scratch instead of assuming the lead is ready.
                    item.leadOn = false
                    item.leadInit = false
                    // path is the song path, so this also removes the partial download and the
                    // decrypted copy named after it.
                    deleteLeadFiles(path)
                    item.mainHandler.post { notifyDownloadError(path, err, item) }
                }

                // Here only the files are removed and onCancel is reported; leadOn and leadInit
                // keep their values.
                p < 0 -> {
                    deleteLeadFiles(path)
                    item.mainHandler.post { notifyDownloadEmpty(item) }
                }

                else -> {
                    item.mainHandler.post { onDownloadProgress(p, path, item) }
                }
            }
        }

        companion object {

            private fun notifyDownloadError(path: String, err: String, item: BackgroundItem) {
                Logger.kLog("downloadFile() path:$path err:$err")
                item.getCallback()?.onError(err)
            }

            private fun notifyDownloadEmpty(item: BackgroundItem) {
                item.getCallback()?.onCancel()
            }

            private fun onDownloadProgress(p: Float, path: String, item: BackgroundItem) {
                // Progress is truncated, not rounded: 99.7 becomes 99 and is reported as progress,
                // and only a value of 100 or more reaches the completion path below.
                val p1 = p.toInt()
                Logger.kLog("downloadFile() path:$path p:$p1")

                if (p1 < 100) {
                    item.getCallback()?.onProgress(p1)
                    return
                }

                // This is posted, so onSuccess runs before the startLead posted after the encrypt
                // and decrypt below.
                item.mainHandler.post { notifyLeadPreparing(item) }

                // Encryption and decryption do file I/O, so they run on a new worker thread
                // instead of the main looper this method was posted to.
                Thread {
                    try {
                        Logger.kLog("开始加密导唱文件")
                        // The downloaded file is encrypted in place, so the cached song file is
                        // kept encrypted and decryptSongFile reads it back.
                        FileCipher.encryptFile(path)

                        Logger.kLog("开始解密导唱文件")
                        // This writes the song path plus "_lead_temp", the same path
                        // startLeadAfterDownload then hands to the SDK.
                        decryptSongFile(item.songId)

                        Logger.kLog("开启导唱")
                        item.mainHandler.post { startLeadAfterDownload(item) }
                    } catch (e: Exception) {
                        // A failure in either step discards the downloaded and decrypted files, so
                        // the next attempt downloads again.
                        item.leadOn = false
                        item.leadInit = false
                        deleteLeadFiles(path)
                        item.mainHandler.post { showLeadError(item) }
                    }
                }.start()
            }

            private fun notifyLeadPreparing(item: BackgroundItem) {
                item.getCallback()?.onSuccess()
            }

            private fun startLeadAfterDownload(item: BackgroundItem) {
                item.startLead(getLeadTempPath(item.songId))
            }
        }
    }

    companion object {
        /**
         * Singleton taken from LeadManagerHolder; getInstance returns this one object.
         */
        private val instance = LeadManagerHolder.getLeadManager()

        /**
         * A song path P gives P_lead_temp; deleteLeadFiles removes the same name.
         */
        fun getLeadTempPath(songId: String): String {
            val songPath = getSongPath(songId)
            return "${songPath}_lead_temp"
        }

        @Throws(NetworkException::class)
        fun doLoadLeadInfo(songId: String): String? {
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw NetworkException()
            }

            val httpClient = HttpClientUtil()
            val url = UrlConfig.getUrl(ApiEndpoint.KTV_ROOM_LEAD_SONG_INFO)
            val params = "userId=${UserSession.getInstance().getUserId()}&songId=$songId&recordId=0"
            Logger.kLog("doLoadLeadInfo() url:$url?$params")

            val res: String?
            try {
                res = httpClient.sendGetForString("$url?$params")
            } catch (e: Exception) {
                return null
            }

            return res
        }

        /**
         * The encrypted song file stays in place; only the decrypted copy at the lead temp path is
         * written.
         */
        fun decryptSongFile(songId: String) {
            val songPath = getSongPath(songId)
            val tempPath = getLeadTempPath(songId)
            FileCipher.decryptFile(songPath, tempPath)
        }

        /**
         * Null or empty ids are ignored, so no path is built from a missing song id.
         */
        fun deleteLeadTemp(songId: String?) {
            if (songId == null || songId.isEmpty()) {
                return
            }
            val tempPath = getLeadTempPath(songId)
            DataCache.instance.deleteFile(tempPath)
        }

        /**
         * Removes the file at path and its "_temp" and "_lead_temp" siblings.
         */
        fun deleteLeadFiles(path: String) {
            val dataCache = DataCache.instance
            dataCache.deleteFile(path)
            dataCache.deleteFile("${path}_temp")
            dataCache.deleteFile("${path}_lead_temp")
        }

        fun getInstance(): BackgroundItem {
            return instance
        }

        fun getSongPath(songId: String): String {
            return PathEncoder.getFilePath(songId)
        }

        /**
         * Runs on the worker started by prepareLead. On failure the song file is deleted too, so a
         * file that cannot be decrypted is downloaded again on the next preparation.
         */
        private fun decryptLeadFile(item: BackgroundItem, tempPath: String) {
            try {
                Logger.kLog("开始解密导唱文件")
                decryptSongFile(item.songId)

                Logger.kLog("开启导唱")
                item.mainHandler.post { startLeadOnMain(item, tempPath) }
            } catch (e: Exception) {
                item.leadOn = false
                item.leadInit = false
                deleteLeadFiles(getSongPath(item.songId))
                item.mainHandler.post { showLeadError(item) }
            }
        }

        private fun startLeadOnMain(
            item: BackgroundItem,
            tempPath: String
        ) {
            item.startLead(tempPath)
        }

        private fun showLeadError(item: BackgroundItem) {
            item.getCallback()?.onError("开启导唱失败！请稍后再试...")
        }

        /**
         * This runs on a worker thread. A null response, a missing or non-zero "o", a missing "a",
         * or any exception resets both flags and reports an error, so the next toggle asks again.
         */
        private fun requestLeadInfo(item: BackgroundItem) {
            try {
                val res = doLoadLeadInfo(item.songId)
                if (res == null) {
                    return leadInfoFailed(item)
                }

                Logger.kLog("loadLeadInfo res:$res")
                val data = JSONObject(res)
                if (data.isNull("o")) {
                    return leadInfoFailed(item)
                }

                val o = data.getInt("o")
                if (o != 0 || data.isNull("a")) {
                    return leadInfoFailed(item)
                }

                val url = data.getString("a")
                // A missing "f" becomes 0 and is passed to FileDownloadTask as its third argument.
                val t = if (data.isNull("f")) 0L else data.getLong("f")
                val songPath = getSongPath(item.songId)
                // If the song file has appeared since prepareLeadSong checked, the download is
                // skipped and preparation continues through prepareLead on the main looper.
                if (DataCache.instance.isFileExist(songPath)) {
                    Logger.kLog("loadLeadInfo() file exist path:$songPath ")
                    item.mainHandler.post { retryLead(item) }
                    return
                }

                // Called on this worker thread; downloadFile is synchronized on the instance, as
                // are cancelDownload and release.
                item.downloadFile(url, songPath, t)
            } catch (_: Exception) {
                leadInfoFailed(item)
            }
        }

        /**
         * This is the failure path for the lead-info request: the flags are reset so a later
         * toggle fetches again, and the error is shown on the main looper.
         */
        private fun leadInfoFailed(item: BackgroundItem) {
            item.leadOn = false
            item.leadInit = false
            item.mainHandler.post { showLeadError(item) }
        }

        private fun retryLead(item: BackgroundItem) {
            item.prepareLead()
        }
    }

    /**
     * Holds the single eagerly created instance that the companion's instance field reads.
     */
    object LeadManagerHolder {

        private val leadManager = BackgroundItem()

        fun getLeadManager(): BackgroundItem {
            return leadManager
        }
    }

    /**
     * Work from worker threads and download callbacks reaches the main thread through this
     * handler, and release clears whatever is still queued on it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var sdk: OkeLive? = null
    private var leadVolume = 0f
    /**
     * Flipped by every toggleGalnoTec call and read by startLead when it applies the state to the
     * SDK.
     */
    private var leadOn = false
    /**
     * Set once preparation starts for the current song, so a second preparation cannot begin until
     * a failure, cancelDownload or startSing clears it.
     */
    private var leadInit = false
    /**
     * Computed by startSing; toggleGalnoTec only touches the SDK when this is true.
     */
    private var galnoTecEnable = false
    private var songId = ""
    /**
     * The current lead download: replaced in downloadFile and stopped by cancelDownload and
     * release, all under the instance lock.
     */
    private var downloader: FileDownloadTask? = null
    /**
     * Assigned in downloadFile with the latest LeadDownloadCallback.
     */
    private var progressCallback: ((Float, String?) -> Unit)? = null
    /**
     * Receives onProgress, onSuccess, onCancel, onError and onStart; posted tasks read it through
     * getCallback.
     */
    private var listener: DownloadCallback? = null

    fun setSdk(sdk: OkeLive?) {
        this.sdk = sdk
    }

    /**
     * With sdk null, nothing is set on the SDK and leadVolume keeps its value.
     */
    private fun startLead(path: String) {
        Logger.kLog("startLead() path:$path ")
        sdk?.setLeadSongFilePath(path, 3)
        sdk?.setUseLeadSong(leadOn)
        // The volume is read back from the SDK, so getLeadVolumePercent reflects the value in
        // effect.
        leadVolume = sdk?.leadSongVolume ?: leadVolume
        listener?.onStart()
    }

    /**
     * Starts at once from the decrypted temp file if it exists. Otherwise it reports onSuccess
     * right away and decrypts on a worker, which posts startLead when done.
     */
    private fun prepareLead() {
        val tempPath = getLeadTempPath(songId)
        if (DataCache.instance.isFileExist(tempPath)) {
            startLead(tempPath)
            return
        }

        listener?.onSuccess()
        Thread { decryptLeadFile(this, tempPath) }.start()
    }

    private fun prepareLeadSong() {
        // This check-and-set makes repeated toggles before the lead is ready start preparation
        // only once per song.
        if (leadInit) {
            return
        }
        leadInit = true

        val songPath = getSongPath(songId)
        // With no cached song file, its directory is created and the lead info fetched, which
        // leads to a download; otherwise the cached file is decrypted or reused.
        if (!DataCache.instance.isFileExist(songPath)) {
            DataCache.instance.createFileDir(songPath)
            loadLeadInfoAsync()
            return
        }

        prepareLead()
    }

    private fun loadLeadInfoAsync() {
        Thread { requestLeadInfo(this) }.start()
    }

    @Synchronized
    private fun downloadFile(url: String, path: String, t: Long) {
        Logger.kLog("downloadFile() url:$url, path:$path, t:$t")

        downloader?.stop()
        downloader = null

        val leadDownloadCallback = LeadDownloadCallback(path, this)
        progressCallback = leadDownloadCallback

        val downloader = FileDownloadTask(url, path, t, leadDownloadCallback)
        this.downloader = downloader
        downloader.start()
    }

    @Synchronized
    fun release() {
        // Removing queued posts first keeps callbacks already scheduled from reaching the listener
        // after release.
        mainHandler.removeCallbacksAndMessages(null)
        downloader?.stop()
        downloader = null
        sdk = null
        listener = null
    }

    fun setLeadVolume(volume: Int) {
        // The percent is scaled by 0.01, so 80 becomes 0.8f; getLeadVolumePercent multiplies it
        // back.
        leadVolume = volume.toFloat() * 0.01f
        sdk?.leadSongVolume = leadVolume
        Logger.kLog("setLeadVolume res:${sdk?.leadSongVolume}")
    }

    /**
     * Must be called for each song before toggleGalnoTec, because it resets both lead flags and
     * sets the song id.
     */
    fun startSing(songType: Int, lrcType: Int, songId: String?) {
        leadInit = false
        leadOn = false

        var enable = false
        // Without an SDK or a song id, the song id is cleared and the feature stays disabled.
        if (sdk == null || songId == null || songId.isEmpty()) {
            this.songId = ""
        } else {
            this.songId = songId

            // The feature is enabled only for songType 0 with an lrcType other than 0, 1 or 6:
            // songType 0 with lrcType 2 enables it, and lrcType 1 does not.
            val validSingType = songType == 0
            val validLrcType = lrcType != 0 && lrcType != 1 && lrcType != 6
            enable = validSingType && validLrcType
        }
        galnoTecEnable = enable

        Logger.kLog("startSing song:$songId, st:$songType, lt:$lrcType, _galnoTecEnable:$galnoTecEnable")
    }

    @Synchronized
    fun cancelDownload(songId: String) {
        leadInit = false
        leadOn = false

        val songPath = getSongPath(songId)
        val d = downloader ?: return
        // A download for a different song keeps running; only the task writing this song's file is
        // stopped.
        if (d.getFilePath() != songPath) {
            return
        }

        d.stop()
        downloader = null
    }

    /**
     * Returns true only when preparation has already run and the SDK was switched directly. The
     * first call returns false, and its outcome arrives later through the listener.
     */
    fun toggleGalnoTec(): Boolean {
        var changed = false
        // Flipped before preparation starts, even when the feature is disabled, so startLead
        // applies the newly requested state when it runs.
        leadOn = !leadOn
        Logger.kLog("SingManger  isLead      $leadOn")

        if (galnoTecEnable && sdk != null) {
            if (leadInit) {
                sdk?.setUseLeadSong(leadOn)
                changed = true
                Logger.kLog("changeGalnoTecState else.")
            } else {
                Logger.kLog("changeGalnoTecState first.")
                prepareLeadSong()
            }
        }

        Logger.kLog("changeGalnoTecState res:$changed, sdk.use:${sdk?.useLeadSong}, _leadOn:$leadOn")
        return changed
    }

    fun isGalnoTecEnable(): Boolean {
        return galnoTecEnable
    }

    fun isUsingLeadSong(): Boolean {
        if (!galnoTecEnable) {
            return false
        }

        // Reports the SDK's own flag rather than leadOn; the two can differ while preparation is
        // still running.
        return sdk?.useLeadSong ?: false
    }

    fun getLeadVolumePercent(): Int {
        // Truncates toward zero, so a float product just below a whole number yields one less.
        return (leadVolume * 100).toInt()
    }

    fun getCallback(): DownloadCallback? {
        return listener
    }

    fun setCallback(callback: DownloadCallback?) {
        this.listener = callback
    }

    fun getLeadButtonText(): String {
        // The label depends only on leadOn, not on whether the lead is actually playing.
        return if (leadOn) "关导唱" else "开导唱"
    }
}
