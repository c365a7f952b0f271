/*
 * Keeps one process-wide lead-vocal state for the current song and applies it to whichever KPlayer
 * and KRecPlayer were passed to initPlayer, which must run first because most entry points do
 * nothing while songId is empty. openGalnoTec2 either decrypts an already checked local file or
 * first fetches lead info on a background thread, which then reuses the stored file, downloads a
 * newer or missing one, or fails. Background and download results come back through mainHandler,
 * and listener hears about start, progress, cancel and errors. reset and cancelDownload clear this
 * state so the next attempt starts unchecked.
 */
package app.galnotec

import android.os.Handler
import android.os.Looper
import app.bgmusic.DownloadCallback
import app.bgmusic.LeadFileHelper
import app.database.SongVersionHelper
import app.network.FileDownloadTask
import app.util.DataCache
import app.util.FileCipher
import app.util.JsonUtil
import app.util.Logger
import com.app.hero.ui.context.HeroApplication
import com.welrafen.kplayer.KPlayer
import com.welrafen.krecplayer.KRecPlayer
import org.json.JSONObject

object GalnoTecManager {
    /**
     * Cached copies of the players' lead state; the getters refresh them from the attached players
     * and return the cached value only when no player is attached.
     */
    private var leadOn = false
    private var leadVolume = 0.0f

    private var recPlayer: KRecPlayer? = null
    private var player: KPlayer? = null

    private var songId = ""

    private var songPath = ""

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    var listener: DownloadCallback? = null

    private var downloadTask: FileDownloadTask? = null

    private var progressCallback: ((Float, String?) -> Unit)? = null

    /**
     * Set true once a lead file is known to be on disk, either reused or freshly downloaded;
     * failures and cancels put it back to false so the next openGalnoTec2 fetches lead info again.
     */
    private var orgFileChecked = false

    // True while the lead file has not been checked yet
    fun needsLeadInfo(): Boolean {
        return !orgFileChecked
    }

    fun initPlayer(songId: String, recPlayer: KRecPlayer?, player: KPlayer?) {
        this.songId = songId
        this.songPath = LeadFileHelper.getSongPath(songId)
        this.recPlayer = recPlayer
        this.player = player
        Logger.kLog(
            "initPlayer " +
                    " p:" + this.player + ", rp:" + this.recPlayer + ", path:" + this.songPath)
    }

    fun reset() {
        Logger.kLog("RecorderGalnoTecManager reset")
        // Drops results still queued from decryption, lead-info or download work so they cannot
        // act on the cleared song or players.
        mainHandler.removeCallbacksAndMessages(null)
        songId = ""
        songPath = ""
        listener = null
        downloadTask?.stop()
        downloadTask = null
        recPlayer = null
        player = null
        orgFileChecked = false
        leadOn = false
        leadVolume = 0f
    }

    /**
     * Reads the player and then the recorder, so the recorder's value wins when both are attached.
     * The level is scaled by 100 and truncated, so 0.5 gives 50.
     */
    fun getVolume(): Int {
        player?.let {
            leadVolume = it.leadSongVolume
        }
        recPlayer?.let {
            leadVolume = it.leadSongVolume
        }
        return (leadVolume * 100).toInt()
    }

    /**
     * Does nothing until a song is set. The int is read as a percentage, the inverse of getVolume:
     * 50 becomes 0.5 on both players.
     */
    fun setVolume3(volume: Int) {
        if (songId.isNotEmpty()) {
            leadVolume = volume * 0.01f
            player?.let {
                it.setLeadSongVolume(leadVolume)
            }
            recPlayer?.let {
                it.setLeadSongVolume(leadVolume)
            }
            player?.let {
                Logger.kLog("setVolume()" + " kPlayer isOn:" + it.leadSongVolume)
            }
            recPlayer?.let {
                Logger.kLog("setVolume()" + " kRecPlayer isOn:" + it.leadSongVolume)
            }
            Logger.kLog("setVolume volume:$leadVolume, p:$player, rp:$recPlayer")
        }
    }

    val isLeadOn: Boolean
        get() {
            player?.let {
                leadOn = it.useLeadSong
            }
            recPlayer?.let {
                leadOn = it.useLeadSong
            }
            return leadOn
        }

    /**
     * Only switches use of a lead track already set on the players; loading or downloading one is
     * done through openGalnoTec2.
     */
    fun setLead2(isOn: Boolean) {
        if (songId.isNotEmpty()) {
            Logger.kLog("setLead() isOn:" + isOn + ", orgFileChecked:" + orgFileChecked)
            leadOn = isOn
            player?.let {
                it.setUseLeadSong(isOn)
            }
            recPlayer?.let {
                it.setUseLeadSong(isOn)
            }
            player?.let {
                Logger.kLog("setLead()" + " kPlayer isOn:" + it.useLeadSong)
            }
            recPlayer?.let {
                Logger.kLog("setLead()" + " kRecPlayer isOn:" + it.useLeadSong)
            }
        }
    }

    /**
     * Always clears the lead state, but stops the running download only when it writes to this
     * song's path, so cancelling another song leaves the current download running.
     */
    fun cancelDownload(songId: String) {
        leadOn = false
        orgFileChecked = false
        val path = LeadFileHelper.getSongPath(songId)
        downloadTask?.let { task ->
            if (path == task.getFilePath()) {
                task.stop()
                downloadTask = null
            }
        }
    }

    /**
     * The listener is stored only when a song is set. A checked file goes straight to decryption
     * with LeadResultCallback as the fallback; otherwise lead info is fetched first.
     */
    fun openGalnoTec2(listener: DownloadCallback) {
        Logger.kLog("openGalnoTec() isOn:" + isLeadOn + ", orgFileChecked:" + orgFileChecked + ", currSongId:" + songId)
        if (songId.isNotEmpty()) {
            this.listener = listener
            if (orgFileChecked) {
                prepareLeadFile(LeadResultCallback)
            } else {
                requestLeadInfo()
            }
        }
    }

    private fun startLead3(newPath: String) {
        Logger.kLog("startLead() path:"  + newPath + " ")
        Logger.kLog("startLead() path:" + newPath + " " + ", " +  " p:" + player + ", rp:" + recPlayer)
        player?.let {
            it.setLeadSongPath(newPath, 3)
            it.useLeadSong = true
        }
        recPlayer?.let {
            it.setLeadSongPath(newPath, 3)
            it.useLeadSong = true
        }
        leadOn = true
        listener?.onStart()
    }

    /**
     * The decrypted copy at the temp path is reused if it exists. Otherwise the listener gets
     * onSuccess before decryption starts on a new thread, and the outcome reaches result on the
     * main thread.
     */
    private fun prepareLeadFile(result: ((Boolean) -> Unit)? = null) {
        val fileName = LeadFileHelper.getLeadTempPath(songId)
        if (DataCache.isFileExist(fileName)) {
            startLead3(fileName)
            result?.invoke(true)
        } else {
            listener?.onSuccess()
            Thread {
                copyLeadFile(fileName, result)
            }.start()
        }
    }

    /**
     * On failure the song's lead files are deleted and the checked flag is cleared, so a retry
     * through requestLeadInfo finds nothing to reuse and has to download again.
     */
    private fun copyLeadFile(fileName: String, result: ((Boolean) -> Unit)? = null) {
        try {
            LeadFileHelper.decryptSongFile(songId)
            mainHandler.post {
                onLeadFileReady(fileName, result)
            }
        } catch (e: Exception) {
            leadOn = false
            orgFileChecked = false
            LeadFileHelper.deleteLeadFiles(songPath)
            mainHandler.post {
                onLeadFileFailed(result)
            }
        }
    }

    private fun onLeadFileReady(fileName: String, result: ((Boolean) -> Unit)? = null) {
        startLead3(fileName)
        result?.invoke(true)
    }

    private fun onLeadFileFailed(result: ((Boolean) -> Unit)?) {
        listener?.onError("开启导唱失败！请稍后再试...")
        result?.invoke(false)
    }

    /**
     * Used only on the openGalnoTec2 path: if decrypting the checked file fails, it restarts the
     * lead-info request instead of stopping.
     */
    private object LeadResultCallback : (Boolean) -> Unit {
        override fun invoke(result: Boolean) {
            if (!result) {
                requestLeadInfo()
            }
        }
    }

    private fun requestLeadInfo() {
        Logger.kLog("RecorderGalnoTecManager doLoadLeadInfo")
        Thread {
            fetchLeadInfo()
        }.start()
    }

    /**
     * Runs on a background thread. The response must have o equal to 0 and a non-null a, whose
     * string is used as the download URL; f is the expected size and vr the server version.
     */
    private fun fetchLeadInfo() {
        val context = HeroApplication.getInstance()
        DataCache.createFileDir(songPath)
        val songVerHelper = SongVersionHelper(context)
        try {
            val jsonStr = LeadFileHelper.loadLeadInfo2(songId)
            if (jsonStr == null) {
                mainHandler.post {
                    onLeadInfoFailed()
                }
                return
            }
            Logger.kLog("loadLeadInfo res:$jsonStr")
            val json = JSONObject(jsonStr)
            if (json.isNull("o") || json.getInt("o") != 0 || json.isNull("a")) {
                mainHandler.post {
                    onLeadInfoFailed()
                }
                return
            }
            val url = json.getString("a")
            var fileSize: Long = 0
            if (!json.isNull("f")) {
                fileSize = json.getLong("f")
            }
            val newVer = JsonUtil.getStringOrNull(json, "vr")
            val oldVer = songVerHelper.getVersion(songId, 0)
            // Example: vr "3" with a saved "2", a non-empty URL and f of 2048 deletes the old
            // files and downloads; a vr equal to the saved version falls through to the reuse
            // branch.
            if (newVer != null && newVer != oldVer && url.isNotEmpty() && fileSize > 0) {
                try {
                    LeadFileHelper.deleteLeadFiles(songPath)
                    downloadFile3(url, songPath, fileSize, newVer)
                } catch (e: Exception) {
                    orgFileChecked = false
                    Logger.kLog("doLoadLeadInfo e:$e")
                    mainHandler.post {
                        onLeadInfoFailed()
                    }
                }
            } else {
                // An existing file at songPath is reused. Otherwise a download is tried whenever
                // there is a URL, with the version defaulting to "0".
                if (DataCache.isFileExist(songPath)) {
                    Logger.kLog("loadLeadInfo() file exist path:$songPath ")
                    try {
                        mainHandler.post {
                            orgFileChecked = true
                            enableLead()
                        }
                    } catch (e: Exception) {
                        orgFileChecked = false
                        Logger.kLog("doLoadLeadInfo e:$e")
                    }
                } else {
                    if (url.isNotEmpty()) {
                        try {
                            downloadFile3(url, songPath, fileSize, newVer ?: "0")
                        } catch (e: Exception) {
                            orgFileChecked = false
                            Logger.kLog("doLoadLeadInfo e:$e")
                            mainHandler.post {
                                onLeadInfoFailed()
                            }
                        }
                    } else {
                        mainHandler.post {
                            onLeadInfoFailed()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            orgFileChecked = false
            Logger.kLog("doLoadLeadInfo e:$e")
            mainHandler.post {
                onLeadInfoFailed()
            }
        }
    }

    /**
     * Passes no result callback, so a decryption failure here only reports an error and does not
     * retry.
     */
    private fun enableLead() {
        prepareLeadFile()
    }

    private fun onLeadInfoFailed() {
        listener?.onError("导唱开启失败！")
    }

    /**
     * Only one download runs at a time because any earlier task is stopped first. The callback
     * treats p as percent done, and a negative p as a cancel.
     */
    private fun downloadFile3(url: String, path: String, fileSize: Long, version: String) {
        Logger.kLog("downloadFile()" + " url:" + url + ", path:" + path + ", t:" + fileSize)
        downloadTask?.stop()
        downloadTask = null
        val callback: (Float, String?) -> Unit = callback@{ p, err ->
            Logger.kLog("downloadFile() callback path:$path, " + " p:$p, err:$err")
            if (err != null) {
                Logger.kLog("downloadFile() path:$path err:$err")
                mainHandler.post {
                    listener?.onError(err)
                }
            } else if (p < 0.0f) {
                mainHandler.post {
                    listener?.onCancel()
                }
                LeadFileHelper.deleteLeadFiles(path)
            } else {
                // Truncation means 99.7 still counts as progress 99; only 100 or more completes
                // the download.
                val pp = p.toInt()
                Logger.kLog("downloadFile() path:$path p:$pp")
                if (pp >= 100) {
                    mainHandler.post {
                        listener?.onSuccess()
                    }
                    try {
                        // The download is encrypted in place and then decrypted into the temp path
                        // that startLead3 plays. If either step fails, the version is not saved,
                        // so the next lead-info request downloads again.
                        FileCipher.encryptFile(path)
                        LeadFileHelper.decryptSongFile(songId)
                    } catch (e: Exception) {
                        Logger.kLog("downloadFile() path:$path e:$e")
                        mainHandler.post {
                            onLeadFileFailed(null)
                        }
                        return@callback
                    }
                    mainHandler.post {
                        orgFileChecked = true
                        startLead3(LeadFileHelper.getLeadTempPath(songId))
                    }
                    // fetchLeadInfo compares this saved version with vr to decide whether to skip
                    // later downloads.
                    SongVersionHelper(HeroApplication.getInstance()).saveVersion(songId, 0, version)
                } else {
                    mainHandler.post {
                        listener?.onProgress(pp)
                    }
                }
            }
        }
        progressCallback = callback
        downloadTask = FileDownloadTask(url, path, fileSize, callback)
        downloadTask?.start()
    }
}
