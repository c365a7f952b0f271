/*
 * Keeps three tables of live-room resource entries built from a JSON config, and keeps that config
 * current from a server. checkUpdate fills the tables from the cached config, or from a bundled
 * asset when the cache can't be parsed. It then starts one background download if the server
 * version differs from the saved one or the cache file is missing. The download is parsed into the
 * same tables before it replaces the cache. Parsing only adds or replaces entries; only clearItems
 * empties the tables.
 */
package app.bgmusic

import app.util.DataCache
import app.util.JsonUtil
import app.util.Logger
import app.util.Prefs
import app.util.SecureFileUtils
import app.util.StorageUtil
import com.welrafen.kcrypt.KCryptor
import org.json.JSONObject
import java.util.Hashtable

class LiveResourceManager {
    /**
     * Set before a download thread starts and cleared by that thread when it finishes, so
     * overlapping checkUpdate calls start one download.
     */
    private var downloading = false
    private val versionKey = "LiveResourceVersion"
    private val tabItems = Hashtable<String, ResourceItem>()
    private val mainItems = Hashtable<String, ResourceItem>()
    private val gameItems = Hashtable<String, ResourceItem>()

    /**
     * source is 0 for entries from the "e" array and 1 for entries from "a" and "game".
     */
    class ResourceItem {
        var id: Int = 0
        var url: String? = null
        var version: Int = -1
        var source: Int = 0
        var extraUrl: String? = null

    }

    fun clearItems() {
        this.tabItems.clear()
        this.mainItems.clear()
        this.gameItems.clear()
    }

    /**
     * Example: with saved version 4, fVersion 5 and a readable cache, the tables are filled from
     * the cache, then a download to the cache path plus "_1" starts. With fVersion 4 and the cache
     * present, nothing is downloaded. A null fileUrl only loads what is already on disk.
     */
    fun checkUpdate(fileUrl: String?, fVersion: Int) {
        val l = Prefs.getInt(this.versionKey, -1)
        val cacheFile = StorageUtil.getCacheDir2()
        // A cache that fails to parse is deleted, so the check below then starts a download
        // whenever fileUrl is given.
        if (!parseConfig(cacheFile, null)) {
            DataCache.deleteFile(cacheFile)
            Logger.ktvLog("解析失败缓存的配置文件失败，删除缓存，加载apk中的缓存文件")
            val buf2 = SecureFileUtils.readAssetBytes("live_resource_tab.d")
            parseConfig(null, buf2)
        }
        if (fileUrl != null && (l != fVersion || !DataCache.isFileExists(cacheFile))) {
            val newFilePath = StorageUtil.getCacheDir2() + "_1"
            Logger.ktvLog("下载配置文件")
            if (!this.downloading) {
                this.downloading = true
                downloadInBg(fileUrl, newFilePath, cacheFile, fVersion).start()
            }
        }
    }

    fun getTabItem(aId: Int): ResourceItem? {
        // Ids are stored as strings, so the int is converted for the lookup.
        return this.tabItems.get(aId.toString())
    }

    fun getMainItem(aId: Int): ResourceItem? {
        return this.mainItems.get(aId.toString())
    }

    private fun downloadInBg(rmtUrl: String, newFilePath: String, locFilePath: String, version: Int): Thread {
        return Thread(Runnable {
            val cache = DataCache
            // A failed download, or a file that doesn't parse, leaves the cache and saved version
            // untouched, so the next checkUpdate tries again.
            if (cache.downloadFile(rmtUrl, newFilePath)) {
                Logger.ktvLog("下载完成，先去解析，如果解析没问题，再更新版本号，避免下载的文件有问题，冲掉文件")
                if (parseConfig(newFilePath, null)) {
                    Logger.ktvLog("下载完成，先去解析，解析没问题，更新版本号")
                    cache.moveFile(newFilePath, locFilePath)
                    Prefs.saveInt(this.versionKey, version)
                }
            }
            this.downloading = false
        })
    }

    /**
     * Returns true once the root object parses, even if none of the three arrays is present. An
     * exception part-way returns false but keeps entries already added. Entries without a URL are
     * skipped, and a repeated id replaces the earlier entry. Example:
     * {"e":[{"e1":5,"e2":"u","e3":2}]} stores tabItems["5"] with version 2 and source 0, which
     * getTabItem(5) returns.
     */
    private fun parseConfig(filePath: String?, resData: ByteArray?): Boolean {
        // Bytes passed in take precedence over the file's contents
        var buf = DataCache.readDecryptedBytes(filePath)
        if (resData != null) {
            buf = resData
        }
        if (buf != null) {
            // Bytes from the file already pass through readDecryptedBytes; any still marked
            // encrypted by KCryptor are decrypted here.
            val isEncrypted = KCryptor.isEncrypted(buf)
            if (isEncrypted!!) {
                buf = KCryptor.decrypt(buf)
            }
            val jsonStr: String? = if (buf != null) {
                String(buf, Charsets.UTF_8)
            } else {
                null
            }
            if (jsonStr != null) {
                Logger.ktvLog("K歌房资源:$jsonStr")
                // Any other throwable during parsing is swallowed as a failed parse
                try {
                    try {
                        val root = JSONObject(jsonStr)
                        val e = JsonUtil.getArray(root, "e")
                        if (e != null) {
                            for (i in 0 until e.length()) {
                                val node = e.getJSONObject(i)
                                val eid = JsonUtil.getInt(node, "e1")
                                val eurl = JsonUtil.getString(node, "e2")
                                val eversion = JsonUtil.getInt(node, "e3")
                                if (eurl != null) {
                                    val item = ResourceItem()
                                    item.id = eid
                                    item.url = eurl
                                    item.version = eversion
                                    item.source = 0
                                    this.tabItems.put(eid.toString(), item)
                                }
                            }
                        }
                        val a = JsonUtil.getArray(root, "a")
                        if (a != null) {
                            for (i in 0 until a.length()) {
                                val node = a.getJSONObject(i)
                                val aId = JsonUtil.getInt(node, "a1")
                                val aUrl = JsonUtil.getString(node, "a2")
                                val aVersion = JsonUtil.getInt(node, "a3")
                                if (aUrl != null) {
                                    val item = ResourceItem()
                                    item.id = aId
                                    item.url = aUrl
                                    item.version = aVersion
                                    item.source = 1
                                    this.mainItems.put(aId.toString(), item)
                                }
                            }
                        }
                        val game = JsonUtil.getArray(root, "game")
                        if (game != null) {
                            for (i in 0 until game.length()) {
                                val node = game.getJSONObject(i)
                                val aId = JsonUtil.getInt(node, "a1")
                                val aUrl = JsonUtil.getString(node, "a2")
                                val aVersion = JsonUtil.getInt(node, "a3")
                                val extraUrl = JsonUtil.getString(node, "a4")
                                if (aUrl != null) {
                                    val item = ResourceItem()
                                    item.id = aId
                                    item.url = aUrl
                                    item.version = aVersion
                                    item.source = 1
                                    item.extraUrl = extraUrl
                                    this.gameItems.put(aId.toString(), item)
                                }
                            }
                        }
                        return true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return false
                    }
                } catch (ignored: Throwable) {
                }
            }
        }
        return false
    }

    companion object {
        private var instance: LiveResourceManager? = null

        fun getInstance(): LiveResourceManager {
            if (instance == null) {
                instance = LiveResourceManager()
            }
            return instance as LiveResourceManager
        }
    }
}
