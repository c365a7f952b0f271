package app.download2

import app.download.DownloadApi
import app.download.DownloadManager
import app.download.DownloadParam
import app.download.DownloadState
import app.download.OkHttpDownloadService
import android.content.Context
import android.content.SharedPreferences
import app.util.DeviceInfo
import com.app.hero.model.Room
import com.app.hero.model.throwIfError
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import okhttp3.OkHttpClient

/**
 * The app's identity as requests send it (platform code, channel id and version name), and the
 * base of repositories that also download files through the shared download manager.
 */
open class AppInfo() : RemoteRepository() {

    private var versions: SharedPreferences? = null

    /** Also keeps the versions of downloaded lead songs, by song id and type, in the app's preferences. */
    constructor(context: Context) : this() {
        versions = context.getSharedPreferences(VERSION_PREFS, Context.MODE_PRIVATE)
    }

    /** The saved version of the song's downloaded file, "0" when none was saved. */
    fun getVersion(songId: String, songType: Int): String =
        versions?.getString(versionKey(songId, songType), null) ?: "0"

    fun saveVersion(songId: String, songType: Int, version: String) {
        versions?.edit()?.putString(versionKey(songId, songType), version)?.apply()
    }

    private fun versionKey(songId: String, songType: Int) = "${songId}_$songType"

    fun requestMethod(url: String): Method = methodOf(url)

    /** The parsed reply, unless its status says the request failed. */
    fun <T> mapRecord(record: T): T {
        if (record is Room) record.throwIfError()
        return record
    }

    /** Starts the download at once; its states end in a finished or failed state. */
    fun startDownload(param: DownloadParam): Flow<DownloadState> = downloader.enqueue(param)

    fun cancelDownload(tag: Any) = downloader.cancel(tag)

    interface AppInfoHolder {
        fun platform(): Int
        fun channelId(): Int
        fun version(): String
    }

    /** Reads each value from DeviceInfo when it is asked for. */
    object SignProvider : AppInfoHolder {
        override fun platform(): Int = DeviceInfo.getPlatformCode()
        override fun channelId(): Int = DeviceInfo.getChannelId()
        override fun version(): String = DeviceInfo.getVersionName()
    }

    companion object : AppInfoHolder by SignProvider {
        private const val VERSION_PREFS = "lead_song_versions"

        /** One download manager for the whole app, over the shared client (which follows the server setting). */
        val downloader: DownloadApi by lazy { DownloadManager(OkHttpDownloadService(network.HttpClientProvider.client())) }

        val platform: Int get() = platform()
        val version: String get() = version()
    }
}
