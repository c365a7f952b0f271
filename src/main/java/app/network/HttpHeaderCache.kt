/*
 * Resolves a request name to a header string using two lookup tables. The first is an asset JSON
 * mapping names to numeric IDs. The second is a line list of header strings, each tagged with ID
 * lists, read from an asset or, when present, from the first file in a cache directory.
 * getInstance() builds the single instance and loads both tables once. checkHeaderVersion() starts
 * a background download when no cached file exists for a version, and a successful download
 * replaces the cache directory contents and reloads the line list. getHeaderName() memoizes its
 * answers in headerCache, which every reload empties.
 */
package app.network

import app.util.DataCache
import util.Logger
import app.util.PribeTecHelper
import app.util.SecureFileUtils
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

class HttpHeaderCache {
    private val codeIds = ConcurrentHashMap<String, Int>()
    private val headerNames = ConcurrentHashMap<String, String>()
    private var defaultHeader: String
    private val headerCache = ConcurrentHashMap<String, String>()
    /**
     * Prevents two downloads at once; set under the lock in startDownload() and cleared by the
     * worker thread when it finishes.
     */
    @Volatile
    private var downloading = false

    init {
        defaultHeader = UrlConfig.getBaseUrl(HostUrl.URL_HEAD_HEROOK)
    }

    private fun loadConfig() {
        // The ID table is read only while empty, so reloads keep the first copy.
        if (codeIds.size == 0) {
            val str = SecureFileUtils.readAssetText("httpUrlPlist/KuroHttpHeaderIDCache.data")
            try {
                val jsonObject = JSONObject(str)
                val keys = jsonObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    codeIds[key] = jsonObject.getInt(key)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        var urlPlist = SecureFileUtils.readAssetText("httpUrlPlist/KuroHttpHeaderUrlCache.data")

        val v = PribeTecHelper.CacheDir.getPath(null)
        val files = DataCache.listFilesOf(v)
        // A downloaded file in the cache directory overrides the asset text; only the first listed
        // file is read.
        if (files != null && files.isNotEmpty()) {
            val file = files[0]
            val path = file.absolutePath
            val dataCache = DataCache
            urlPlist = dataCache.readDecryptedText(path)
            Logger.kLog("读服务器url配置 $path")
        }

        try {
            if (urlPlist != null) {
                headerCache.clear()
                headerNames.clear()
                val newPlist = urlPlist.replace("\r", "")
                val values = newPlist.split("\n").toTypedArray()
                for (value in values) {
                    val datas = value.split("|").toTypedArray()
                    // A line with no '|' sets defaultHeader; a line with at least two fields maps
                    // its second field, wrapped in commas, to its first. Example: 'h|3,5,12'
                    // stores key ',3,5,12,' for header 'h'.
                    if (datas.size == 1) {
                        if (datas[0].isNotEmpty()) {
                            defaultHeader = datas[0]
                        }
                    } else if (datas.size >= 2) {
                        if (datas[0].isNotEmpty() && datas[1].isNotEmpty()) {
                            headerNames[",${datas[1]}," ] = datas[0]
                            Logger.kLog("httpHeaderDic:,${datas[1]}, = ${headerNames[",${datas[1]},"]}")
                        }
                    }
                }
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    fun checkHeaderVersion(version: String, downloadUrl: String) {
        val v = "HttpHeader_$version"

        val path = PribeTecHelper.CacheDir.getPath(v)

        if (!DataCache.isRootFileExists(path)) {
            startDownload(downloadUrl, v)
        }
    }

    private fun startDownload(url: String, version: String) {
        synchronized(this) {
            if (this.downloading) {
                return
            }
            this.downloading = true
        }
        object : Thread() {
            override fun run() {
                try {
                val dataCache = DataCache

                val tmpFile = dataCache.getCacheFilePath("/tmpHttpPlist.data")
                val success = dataCache.downloadFile(url, tmpFile)
                if (success) {
                    val cachePath = PribeTecHelper.CacheDir.getPath(null)
                    // The directory is cleared before the move so the new file is the only one
                    // loadConfig() can pick as files[0].
                    dataCache.clearDir(cachePath, false)

                    val path = PribeTecHelper.CacheDir.getPath(version)
                    dataCache.moveFile(tmpFile, path)

                    if (dataCache.isFileExists(path)) {
                        Logger.kLog("url配置文件更新")
                        loadConfig()
                    }
                } else {
                    dataCache.deleteFile(tmpFile)
                }
                } finally {
                    downloading = false
                }
            }
        }.start()
    }

    fun getHeaderName(httpName: String): String? {
        var header = headerCache[httpName]
        if (header == null || header.isEmpty()) {
            val code = codeIds[httpName]
            val enumeration = headerNames.keys()

            while (enumeration.hasMoreElements()) {
                val key = enumeration.nextElement()
                // The surrounding commas make the match exact per ID: for code 5, ',5,' matches
                // key ',3,5,12,', while code 1's ',1,' does not match ',12,'. The first matching
                // key in map iteration order wins.
                if (key.contains(",${code },", true)) {
                    header = headerNames[key]
                    headerCache[httpName] = header.toString()
                    return header
                }
            }
            // A miss is not cached, so the scan repeats on the next call.
            return null
        } else {
            header = headerCache[httpName]
        }
        return header
    }

    companion object {
        private var instance: HttpHeaderCache? = null

        @Synchronized
        fun getInstance(): HttpHeaderCache {
            if (instance == null) {
                instance = HttpHeaderCache()
                instance?.let {
                    it.loadConfig()
                }
            }
            return instance!!
        }
    }
}
