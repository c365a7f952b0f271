package app.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import app.ids.AppContext
import com.welrafen.kcrypt.KCryptor
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.zip.ZipInputStream

/**
 * The app's file store. Paths that do not start in an existing top-level folder are taken relative
 * to the app's data folder, and so are /cache and /config, which many devices also have. Files
 * written encrypted carry the 16-byte KCryptor head that FileCipher reads; every read recognises
 * that head and returns plain bytes.
 */
object DataCache {

    private val context: Context
        get() = AppContext.context ?: throw IllegalStateException("DataCache used before the application exists")

    private val rootDir: String
        get() = (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath

    private val cacheDir: String
        get() = (context.externalCacheDir ?: context.cacheDir).absolutePath

    @Volatile
    private var userId: String = "0"

    // ---- paths ----

    fun resolvePath(path: String?): String {
        val p = path ?: ""
        if (p.startsWith("/")) {
            val top = p.substring(1).substringBefore('/')
            if (top.isNotEmpty() && top != "cache" && top != "config" && File("/$top").exists()) return p
        }
        return join(rootDir, p)
    }

    fun getPath(path: String?): String = resolvePath(path)

    fun getFile(path: String?): File = File(resolvePath(path))

    fun getFilePath(path: String?): String = resolvePath(path)

    fun getRootFilePath(path: String?): String = resolvePath(path)

    fun getDirPath(dir: String?): String {
        val path = resolvePath(dir)
        File(path).mkdirs()
        return path
    }

    fun getCacheFilePath(path: String?): String {
        val p = path ?: ""
        return if (p.startsWith(cacheDir)) p else join(cacheDir, p)
    }

    fun getCachePath(key: String?): String = getCacheFilePath(key)

    /** A folder of the signed-in user's own files. */
    fun getStoragePath(path: String?): String = join(resolvePath("/user/$userId"), path ?: "")

    fun md5Of(text: String?): String {
        val digest = MessageDigest.getInstance("MD5").digest((text ?: "").toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }

    fun getCacheKey(url: String?): String = md5Of(url)

    fun encodeUrlName(url: String?): String = md5Of(url)

    /** Where an image of the URL is kept: the family page loads and stores its icon and cover there. */
    fun getCacheFileName(url: String?): String = getImagePathByUrl(url)

    fun getCacheId(url: String?): Int = md5Of(url).hashCode()

    /** The last path segment of a URL, without its query. */
    fun getUrlFileName(url: String?): String = (url ?: "").substringBefore('?').substringAfterLast('/')

    /** The file name of a URL's last segment without its extension, used as a cache folder name. */
    fun getDirName(url: String?): String = getUrlFileName(url).substringBeforeLast('.')

    fun isUrl(path: String?): Boolean =
        path != null && (path.startsWith("http://", true) || path.startsWith("https://", true))

    fun isInvalidPath(path: String?): Boolean = path.isNullOrBlank() || path.endsWith("/")

    fun getLocalPath(url: String?): String = if (isUrl(url)) getImagePathByUrl(url) else resolvePath(url)

    fun getImageDir(): String = getDirPath("/image")

    fun getImagePathByUrl(url: String?): String = join(getImageDir(), encodeUrlName(url))

    fun getImagePath(url: String?): String = getImagePathByUrl(url)

    fun buildImagePath(url: String?): String = getImagePathByUrl(url)

    fun getPrefixPath(name: String?): String = join(getImageDir(), name ?: "")

    fun getAvatarPath(): String = join(getImageDir(), "avatar_$userId.jpg")

    fun getCoverPath(defaultId: Int, url: String?): String =
        if (url.isNullOrEmpty()) join(getImageDir(), "default_$defaultId") else getImagePathByUrl(url)

    fun getAlbumPath(url: String?, original: Boolean): String =
        join(getDirPath(if (original) "/album/original" else "/album"), encodeUrlName(url))

    fun getAlbumPathByUrl(url: String?, original: Boolean): String = getAlbumPath(url, original)

    fun getTalentPathByUrl(url: String?): String = join(getDirPath("/talent"), encodeUrlName(url))

    fun getGiftIconPath(url: String?): String = join(getDirPath("/gift"), encodeUrlName(url))

    fun buildGiftIconPath(url: String?): String = getGiftIconPath(url)

    fun getCarImagePath(url: String?): String = join(getDirPath("/car"), encodeUrlName(url))

    fun getFigureAnimPath(url: String?): String = join(getDirPath("/figure"), encodeUrlName(url))

    fun getStaticPath(url: String?): String = join(getDirPath("/static"), encodeUrlName(url))

    fun getEffectPath(id: Int): String = join(getDirPath("/effect"), id.toString())

    /** A downloaded animation or sound file, by its key. */
    fun getAnimPath(key: String?): String = join(getDirPath("/anim"), key ?: "")

    fun getBgDir(): String = getDirPath("/bgmusic")

    fun getBgFileName(id: String?): String = "bg_$id"

    fun getBgFilePath(id: String?): String = join(getBgDir(), getBgFileName(id))

    fun readSongUseLog(): String = join(getDirPath("/log"), "song_use_log")

    // ---- existence ----

    fun exists(path: String?): Boolean = !path.isNullOrEmpty() && File(resolvePath(path)).exists()

    fun fileExists(path: String?): Boolean = exists(path)

    fun isFileExists(path: String?): Boolean = exists(path)

    fun isFileExist(path: String?): Boolean = exists(path)

    fun isLocalFileExists(path: String?): Boolean = exists(path)

    fun isRootFileExists(path: String?): Boolean = exists(path)

    fun isPathExists(path: String?): Boolean = exists(path)

    fun isCached(path: String?): Boolean = exists(path) && File(resolvePath(path)).length() > 0

    fun isFileCached(path: String?): Boolean = isCached(path)

    fun isLrcCached(path: String?): Boolean = isCached(path)

    fun hasFile(path: String?): Boolean = isCached(path)

    fun hasCachedFile(path: String?): Boolean = isCached(path)

    fun hasCache(path: String?): Boolean = isCached(path)

    fun hasCacheFile(path: String?): Boolean = isCached(path)

    fun hasValidCache(path: String?): Boolean = isCached(path)

    fun isCacheFileExists(path: String?): Boolean = isCached(getCacheFilePath(path))

    fun lastModifiedOf(path: String?): Long = File(resolvePath(path)).lastModified()

    /** True when the file is missing or older than maxAgeMs. */
    fun isExpired(path: String?, maxAgeMs: Long): Boolean {
        val file = File(resolvePath(path))
        return !file.exists() || System.currentTimeMillis() - file.lastModified() > maxAgeMs
    }

    fun listFilesOf(dir: String?): Array<File> = File(resolvePath(dir)).listFiles() ?: emptyArray()

    fun checkStorageAvailable(): Boolean {
        val dir = File(rootDir)
        return (dir.exists() || dir.mkdirs()) && dir.usableSpace > MIN_FREE_SPACE
    }

    // ---- folders ----

    /** Makes the folders above the file at path. */
    fun createFileDir(path: String?): Boolean {
        val parent = File(resolvePath(path)).parentFile ?: return false
        return parent.exists() || parent.mkdirs()
    }

    fun createDir(dir: String?): Boolean {
        val file = File(resolvePath(dir))
        return file.exists() || file.mkdirs()
    }

    fun ensureDataDir(): Boolean = createDir(rootDir)

    /** Makes an empty file at path when none is there. */
    fun ensureFile(path: String?): Boolean {
        val file = File(resolvePath(path))
        if (file.exists()) return true
        createFileDir(file.absolutePath)
        return file.createNewFile()
    }

    fun moveFile(from: String?, to: String?): Boolean {
        // a blank path or a web address names no file here (resolvePath would give the data folder)
        if (from.isNullOrBlank() || isUrl(from)) return false
        val src = File(resolvePath(from))
        val dst = File(resolvePath(to))
        if (!src.exists()) return false
        createFileDir(dst.absolutePath)
        if (dst.exists()) dst.delete()
        if (src.renameTo(dst)) return true
        src.copyTo(dst, true)
        return src.delete()
    }

    fun renameFile(from: String?, to: String?): Boolean = moveFile(from, to)

    // ---- deleting ----

    fun deleteFile(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(resolvePath(path))
        return if (file.isDirectory) file.deleteRecursively() else file.delete()
    }

    fun deleteCacheFile(path: String?): Boolean = deleteFile(getCacheFilePath(path))

    fun delDir(dir: String?): Boolean = File(resolvePath(dir)).deleteRecursively()

    /** Deletes path; a folder only with its contents when recursive is set. */
    fun delete(path: String?, recursive: Boolean): Boolean {
        val file = File(resolvePath(path))
        return if (recursive) file.deleteRecursively() else file.delete()
    }

    /** Empties a folder; with keepDir the folder itself stays. */
    fun clearDir(dir: String?, keepDir: Boolean): Boolean {
        val file = File(resolvePath(dir))
        if (!file.exists()) return true
        var ok = true
        file.listFiles()?.forEach { ok = it.deleteRecursively() && ok }
        if (!keepDir) ok = file.delete() && ok
        return ok
    }

    fun removeCache(dir: String?): Boolean = clearDir(dir, true)

    fun clearCache(): Boolean = clearDir(cacheDir, true)

    fun clearSaveDir(): Boolean = clearDir(getStoragePath(""), true)

    /** Forgets the signed-in user's own files. */
    fun deleteAppFile(): Boolean = delDir(getStoragePath(""))

    fun deleteGiftFile(): Boolean = delDir(resolvePath("/gift"))

    /** Empties the folder of temporary files. */
    fun clearTempList(): Boolean = clearDir(getCacheFilePath("/temp"), true)

    // ---- reading ----

    /** The file's bytes as stored, or null when it cannot be read. */
    fun readRawBytes(path: String?): ByteArray? {
        if (path.isNullOrEmpty()) return null
        val file = File(resolvePath(path))
        return if (file.isFile) runCatching { file.readBytes() }.getOrNull() else null
    }

    /** The file's plain bytes: decrypted when it carries the encryption head. */
    fun readDecryptedBytes(path: String?): ByteArray? {
        val data = readRawBytes(path) ?: return null
        return decrypt(data)
    }

    fun readBytes(path: String?): ByteArray? = readDecryptedBytes(path)

    fun readRootBytes(path: String?): ByteArray? = readDecryptedBytes(path)

    fun readDecryptedText(path: String?): String? = readDecryptedBytes(path)?.toString(Charsets.UTF_8)

    fun readText(path: String?): String? = readDecryptedText(path)

    fun readFile(path: String?): String? = readDecryptedText(path)

    fun read(path: String?): String? = readDecryptedText(path)

    fun readInternalText(path: String?): String? = readDecryptedText(path)

    fun readLrcText(path: String?, charset: String): String? {
        val data = readDecryptedBytes(path) ?: return null
        return runCatching { String(data, Charset.forName(charset)) }.getOrNull()
    }

    // ---- writing ----

    /** Writes data to path, encrypted when encrypt is set; false when nothing was written. */
    fun writeData(path: String?, data: ByteArray?, encrypt: Boolean): Boolean {
        if (path.isNullOrEmpty() || data == null) return false
        val file = File(resolvePath(path))
        createFileDir(file.absolutePath)
        return runCatching {
            FileOutputStream(file).use { it.write(if (encrypt) encrypt(data) else data) }
            true
        }.getOrDefault(false)
    }

    fun writeBytes(path: String?, data: ByteArray?): Boolean = writeData(path, data, true)

    fun writeRootBytes(path: String?, data: ByteArray?): Boolean = writeData(path, data, false)

    fun writeCacheBytes(path: String?, data: ByteArray?): Boolean = writeData(path, data, false)

    fun writeText(path: String?, text: String?): Boolean = writeData(path, text?.toByteArray(Charsets.UTF_8), true)

    fun writeString(path: String?, text: String?): Boolean = writeData(path, text?.toByteArray(Charsets.UTF_8), false)

    fun save(path: String?, text: String?): Boolean = writeText(path, text)

    fun saveOkDate(text: String?): Boolean = writeText(OK_DATE_PATH, text)

    fun readOkDate(): String? = readText(OK_DATE_PATH)

    /** The file holding the last on-mic reward list response. */
    val onMicroRewardVersion: String get() = getStoragePath("on_micro_reward")

    /** The server's "tv" for the cached reward list, "" when none is stored. */
    val rewardListVersion: String get() = readText(getStoragePath("on_micro_reward_version")) ?: ""

    fun saveRewardListVersion(version: String?): Boolean =
        writeString(getStoragePath("on_micro_reward_version"), version ?: "")

    fun isVersionCached(path: String?): Boolean = isCached(path)

    fun readTextWithEncoding(path: String?, charset: String): String? = readLrcText(path, charset)

    /** The API URLs that the speed test found fastest, one "key=url" per line. */
    fun loadOptimisedUrls(): Map<String, String>? {
        val text = readText(OPTIMISED_URLS_PATH) ?: return null
        return text.lineSequence()
            .mapNotNull { line -> line.indexOf('=').takeIf { it > 0 }?.let { line.substring(0, it) to line.substring(it + 1) } }
            .toMap()
    }

    fun copyFromAssets(assetName: String, path: String?): Boolean = runCatching {
        val data = context.assets.open(assetName).use { it.readBytes() }
        writeData(path, data, false)
    }.getOrDefault(false)

    fun copyAssetToCache(assetName: String, path: String?): Boolean = copyFromAssets(assetName, path)

    /** Unpacks the zip archive into dir, each entry's name prefixed with prefix. */
    fun unzipTo(archive: String?, dir: String?, prefix: String?): Boolean = runCatching {
        val target = File(resolvePath(dir))
        target.mkdirs()
        ZipInputStream(File(resolvePath(archive)).inputStream()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val out = File(target, (prefix ?: "") + entry.name)
                if (!out.canonicalPath.startsWith(target.canonicalPath)) throw SecurityException(entry.name)
                if (entry.isDirectory) out.mkdirs() else {
                    out.parentFile?.mkdirs()
                    FileOutputStream(out).use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
        true
    }.getOrDefault(false)

    // ---- downloads ----

    /** Fetches url into path through a temporary file; true when the whole body arrived. */
    fun downloadFile(url: String?, path: String?): Boolean {
        if (!isUrl(url) || path.isNullOrEmpty()) return false
        val dst = File(resolvePath(path))
        val tmp = File(dst.absolutePath + ".download")
        createFileDir(dst.absolutePath)
        return runCatching {
            val conn = URL(app.network.ServerHost.apply(url)).openConnection() as HttpURLConnection
            conn.connectTimeout = 15000
            conn.readTimeout = 30000
            try {
                if (conn.responseCode !in 200..299) return@runCatching false
                conn.inputStream.use { input -> FileOutputStream(tmp).use { input.copyTo(it) } }
            } finally {
                conn.disconnect()
            }
            moveFile(tmp.absolutePath, dst.absolutePath)
        }.getOrElse {
            tmp.delete()
            false
        }
    }

    fun download(url: String?, path: String?): Boolean = downloadFile(url, path)

    /** Downloads url into path on a background thread and calls back on the main thread with both and the outcome. */
    fun download(url: String?, path: String?, callback: (String?, String?, Boolean) -> Unit) {
        Thread {
            val ok = downloadFile(url, path)
            Handler(Looper.getMainLooper()).post { callback(url, path, ok) }
        }.start()
    }

    /**
     * Loads the image named name (its URL) on a background thread, from the image cache or else
     * downloaded into it, and calls back on the main thread with that name and the drawable, null
     * when it could not be loaded.
     */
    fun loadImageAsync(name: String?, callback: (String?, Drawable?) -> Unit) {
        Thread {
            val path = getImagePathByUrl(name)
            val loaded = isCached(path) || downloadFile(name, path)
            val drawable = if (loaded) Drawable.createFromPath(resolvePath(path)) else null
            Handler(Looper.getMainLooper()).post { callback(name, drawable) }
        }.start()
    }

    fun logPaths() {
        Logger.log("DataCache", "root=", rootDir, " cache=", cacheDir)
    }

    // ---- encryption, the format FileCipher reads ----

    private fun encrypt(data: ByteArray): ByteArray {
        val head = KCryptor.GetEncryptHead(data.size)
        val key = head.copyOfRange(16, head.size)
        val out = ByteArray(16 + data.size)
        System.arraycopy(head, 0, out, 0, 16)
        for (i in data.indices) out[16 + i] = (data[i].toInt() xor key[i % 16].toInt()).toByte()
        return out
    }

    private fun decrypt(data: ByteArray): ByteArray {
        if (data.size < 16) return data
        val head = data.copyOfRange(0, 16)
        if (!isEncrypted(head, data.size - 16)) return data
        val key = KCryptor.GetDecryptKey(head)
        val out = ByteArray(data.size - 16)
        for (i in out.indices) out[i] = (data[16 + i].toInt() xor key[i % 16].toInt()).toByte()
        return out
    }

    private fun isEncrypted(head: ByteArray, length: Int): Boolean =
        head[0] == (-1).toByte() && head[1] == (-1).toByte() && head[2] == 1.toByte() && head[3] in 0..19 &&
            head[4] == length.toByte() && head[5] == (length / 2).toByte() && head[6] == (length / 3).toByte()

    private fun join(dir: String, name: String): String =
        if (name.isEmpty()) dir else dir.trimEnd('/') + "/" + name.trimStart('/')

    private const val MIN_FREE_SPACE = 10L * 1024 * 1024
    private const val OK_DATE_PATH = "config/ok_date"
    private const val OPTIMISED_URLS_PATH = "config/optimised_urls"

    @JvmField
    val instance: DataCache = this

    @JvmField
    val shared: DataCache = this

    @JvmStatic
    fun getInstance(): DataCache = this

    /** Points the per-user folders at userId. */
    fun init(userId: String?) {
        this.userId = if (userId.isNullOrEmpty()) "0" else userId
    }

    /** The helpers that Java callers reach as DataCache.Companion. */
    object Companion {
        @JvmStatic
        fun init(userId: String?) = DataCache.init(userId)

        @JvmStatic
        fun getCoverPath(defaultId: Int, url: String?) = DataCache.getCoverPath(defaultId, url)

        @JvmStatic
        fun getCacheKey(url: String?) = DataCache.getCacheKey(url)

        @JvmStatic
        fun encodeUrlName(url: String?) = DataCache.encodeUrlName(url)

        /** True for a web address or a picture file on the device (the crop and preview screens' paths). */
        @JvmStatic
        fun isUrl(path: String?) = DataCache.isUrl(path) || DataCache.exists(path)

        @JvmStatic
        fun writeString(path: String?, text: String?) = DataCache.writeString(path, text)

        @JvmStatic
        fun getCacheFilePath(path: String?) = DataCache.getCacheFilePath(path)

        @JvmStatic
        fun readDecryptedText(path: String?) = DataCache.readDecryptedText(path)

        @JvmStatic
        fun getImagePathByUrl(url: String?) = DataCache.getImagePathByUrl(url)
    }

    /** Local files of downloaded images, by URL. */
    object ImageUrlBuilder {
        @JvmStatic
        fun getImagePathByUrl(url: String?) = DataCache.getImagePathByUrl(url)

        @JvmStatic
        fun getImagesPath(url: String?) = DataCache.getImagePathByUrl(url)

        @JvmStatic
        fun buildUrl(url: String?) = DataCache.getImagePathByUrl(url)

        /** The image's file, or its thumbnail's when thumb is set. */
        @JvmStatic
        fun getImageFilePath(url: String?, thumb: Boolean): String =
            if (thumb) join(getDirPath("/image/thumb"), encodeUrlName(url)) else getImagePathByUrl(url)

        @JvmStatic
        fun fileExists(path: String?) = DataCache.fileExists(path)

        object Companion {
            /** The local file an image URL is cached in. */
            @JvmStatic
            fun cacheKey(url: String?) = DataCache.getImagePathByUrl(url)
        }

        /** Caches a server reply under key. */
        @JvmStatic
        fun put(key: String?, text: String?) = DataCache.save("cache/" + encodeUrlName(key), text)
    }

    object CacheKeys {
        @JvmStatic
        fun getImageCacheKey(url: String?) = DataCache.getCacheKey(url)

        @JvmStatic
        fun getImagePathByUrl(url: String?) = DataCache.getImagePathByUrl(url)
    }

    object Images {
        @JvmStatic
        fun getImagePathByUrl(url: String?) = DataCache.getImagePathByUrl(url)
    }
}
