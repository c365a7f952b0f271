/*
 * Caches web resources in a size-bounded in-memory LRU and in files under the app cache directory,
 * and returns hits as WebResourceResponse objects. interceptRequest tries loadFromCache, which
 * checks memory and then disk with a seven-day age limit, and otherwise calls fetchFromNetwork.
 * That method decrypts the download, answers at once and hands the bytes to put for background
 * storage. Puts, trims and clears of the in-memory state hold the recentKeys lock. One instance is
 * created lazily, and its init schedules a daily expiry sweep.
 */
package app.note.image

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebResourceResponse
import app.coroutine.decryptBytes
import com.app.hero.ui.context.HeroApplication
import androidx.collection.LruCache
import timber.log.Timber
import app.network.ServerHost
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors

class UrlCacheManager private constructor(private val appContext: Context) {

    /**
     * Sized in kilobytes through sizeOf, with a limit of one eighth of the maximum heap.
     */
    private val memoryCache: ResourceLruCache
    private val cacheDir: File
    private val maxAgeDays = 7
    private val executor = Executors.newCachedThreadPool()
    /**
     * totalBytes is checked against this byte limit apart from the LruCache limit, and recentKeys
     * keeps insertion order so trimToMaxSize can drop the oldest entries first.
     */
    private val maxBytes = 150 * 1024 * 1024 // 150MB
    private var totalBytes: Long = 0L
    private val recentKeys = LinkedList<String>()


    /**
     * Arrays compare by identity, so equals and hashCode are overridden to compare the bytes by
     * content.
     */
    data class CachedResource(val data: ByteArray, val mimeType: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as CachedResource

            if (!data.contentEquals(other.data)) return false
            if (mimeType != other.mimeType) return false

            return true
        }

        override fun hashCode(): Int {
            var result = data.contentHashCode()
            result = 31 * result + mimeType.hashCode()
            return result
        }
    }

    private inner class ResourceLruCache(maxSize: Int) :
        LruCache<String, CachedResource>(maxSize) {

        // 计算条目大小
        override fun sizeOf(key: String, value: CachedResource): Int {
            // Integer division makes anything under 1024 bytes count as 0 toward the limit; for
            // example, 1500 bytes counts as 1.
            return value.data.size / 1024 // 单位为 KB
        }

        // 条目被移除时同步更新累计大小和 key 记录
        override fun entryRemoved(evicted: Boolean, key: String, oldValue: CachedResource, newValue: CachedResource?) {
            // LruCache calls this on eviction, explicit removal, replacement and evictAll. On a
            // re-put of the same url, the old key is removed here before the caller appends it
            // again, so the key appears only once.
            totalBytes -= oldValue.data.size
            recentKeys.remove(key)
        }
    }

    companion object Factory {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: UrlCacheManager? = null

        fun getInstance(): UrlCacheManager {
            return instance ?: synchronized(this) {
                // Double-checked locking on the @Volatile field builds at most one instance, using
                // the object returned by HeroApplication.getInstance().
                instance ?: UrlCacheManager(HeroApplication.getInstance()).also { instance = it }
            }
        }
    }

    init {
        // 初始化内存缓存
        val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
        // For example, a 256 MB heap gives 262144 KB, so the cache holds 32768 KB.
        val cacheSize = maxMemory / 8
        memoryCache = ResourceLruCache(cacheSize)

        // 初始化磁盘缓存目录
        cacheDir = File(appContext.cacheDir, "KuroWebViewCache")
        if (!cacheDir.exists()) {
            val success = cacheDir.mkdirs()
            if (success) {
                Timber.i(cacheDir.absolutePath)
            } else {
                Timber.e(cacheDir.absolutePath)
            }
        } else {
            val size = getCacheSize()
            Timber.i(cacheDir.absolutePath + size)
        }

        // 定时清理任务
        scheduleCleanup()
    }

    /**
     * 拦截 URL 请求并从缓存返回资源，若未命中则下载并异步保存
     */
    fun interceptRequest(url: String): WebResourceResponse? {

        if (url.startsWith(""))
        {
            val url = if (url.startsWith("")) url.replace("", "http://") else url

            // A hit needs no network access; a miss downloads synchronously on the calling thread.
            val cached = loadFromCache(url)
            return if (cached != null) {
                buildResponse(cached)
            } else {
                fetchFromNetwork(url)
            }
        }
        else if (url.startsWith("file://"))
        {

        }

        // Null means no response was produced for this url.
        return null
    }

    /**
     * 从内存或磁盘中获取缓存
     */
    fun loadFromCache(url: String): CachedResource? {
        // 读取内存缓存
        memoryCache.get(url)?.let {
            Timber.d("URLCache WebView 内存缓存命中: $url")
            return it
        }

        // Disk entries are named by hashKey(url) and need both the data file and its ".meta"
        // companion.
        val key = hashKey(url)
        val dataFile = File(cacheDir, key)
        val metaFile = File(cacheDir, "$key.meta")

        if (dataFile.exists() && metaFile.exists()) {
            Timber.d("URLCache WebView 磁盘缓存命中: $url")

            try {
                val metaParts = metaFile.readText().split(*charArrayOf())
                if (metaParts.size < 2) return null
                val mimeType = metaParts[0]
                val timestamp = metaParts[1].toLong()

                // The limit is 7 × 86,400,000 = 604,800,000 ms. Older entries are deleted and null
                // is returned, so the caller downloads again.
                if (System.currentTimeMillis() - timestamp > maxAgeDays * 24 * 60 * 60 * 1000) {
                    dataFile.delete()
                    metaFile.delete()
                    return null
                }

                val data = dataFile.readBytes()
                // fetchFromNetwork saved it already decrypted
                val decryptData = data
                val resource = CachedResource(decryptData, mimeType)
                // A disk hit is promoted into memory under the same lock and size accounting as
                // saveToDisk.
                synchronized(recentKeys) {
                    memoryCache.put(url, resource)
                    recentKeys.add(url)     // 记录 key
                    totalBytes += decryptData.size        // 累计大小
                    trimToMaxSize()         // 裁剪旧资源
                }
                return resource
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        Timber.d("$url")
        return null
    }

    /**
     * 异步保存资源到内存和磁盘
     */
    fun put(data: ByteArray, mimeType: String, url: String) {
        // Runs on the cached thread pool, so the caller never waits for file I/O.
        executor.execute {
            saveToDisk(data, mimeType, url)
        }
    }

    /**
     * 实际保存操作，被 put() 调用
     */
    private fun saveToDisk(data: ByteArray, mimeType: String, url: String) {
        try {
            val resource = CachedResource(data, mimeType)
            Timber.d("URLCache WebView 缓存资源: $url${data.size}")
            // 存入内存
            synchronized(recentKeys) {
                memoryCache.put(url, resource)
                recentKeys.add(url)     // 记录 key
                totalBytes += data.size        // 累计大小
                trimToMaxSize()         // 裁剪旧资源
            }

            // 存入本地文件
            val key = hashKey(url)
            val dataFile = File(cacheDir, key)
            val metaFile = File(cacheDir, "$key.meta")
            FileOutputStream(dataFile).use { out ->
                out.write(data)
            }
            // The stored time is the write time, which loadFromCache and evictExpired use for
            // expiry.
            metaFile.writeText("$mimeType|${System.currentTimeMillis()}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 清除所有缓存
     */
    fun clearCache() {
        // Memory is cleared synchronously, and files are deleted later on the executor.
        synchronized(recentKeys) {
            memoryCache.evictAll()
            recentKeys.clear()
            totalBytes = 0
        }
        executor.execute {
            deleteAllFiles()
        }
    }

    /**
     * 异步清理缓存
     */
    fun cleanup() {
        executor.execute {
            evictExpired()
        }
    }

    private fun evictExpired() {
        try {
            val now = System.currentTimeMillis()
            val expireTime = now - maxAgeDays * 24 * 60 * 60 * 1000

            cacheDir.listFiles()?.forEach { file ->
                if (file.name.endsWith(".meta")) {
                    try {
                        val parts = file.readText().split(*charArrayOf())
                        if (parts.size >= 2) {
                            val timestamp = parts[1].toLong()
                            if (timestamp < expireTime) {
                                file.delete()
                                // The data file's name is the meta file's name without the ".meta"
                                // suffix.
                                File(cacheDir, file.name.removeSuffix(".meta")).delete()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun deleteAllFiles() {
        // If listFiles returns null, for example when the directory is missing, nothing is
        // deleted.
        cacheDir.listFiles()?.forEach {
            it.delete()
        }
    }

    /**
     * 构建 WebView 可用的响应对象
     */
    private fun buildResponse(cachedResource: CachedResource): WebResourceResponse {
        val headers = mapOf(
            "Access-Control-Allow-Origin" to "*",
            "Access-Control-Allow-Methods" to "GET,POST",
            "Access-Control-Allow-Headers" to "*"
        )

        return WebResourceResponse(
            cachedResource.mimeType,
            null,
            HttpURLConnection.HTTP_OK,
            "",
            headers,
            ByteArrayInputStream(cachedResource.data)
        )
    }

    private fun trimToMaxSize() {
        // Drops keys from the front of recentKeys, the oldest inserted, until totalBytes is within
        // 150 MB or no keys are left.
        while (totalBytes > maxBytes && recentKeys.isNotEmpty()) {
            val eldestKey = recentKeys.first()
            val removed = memoryCache.get(eldestKey)
            removed?.let { totalBytes -= it.data.size }
            memoryCache.remove(eldestKey)
            recentKeys.removeFirst()
        }
    }

    /**
     * 根据文件扩展名猜测 MIME 类型
     */
    private fun guessMimeType(url: String): String {
        // The first matching branch wins, so the order of the checks decides the type.
        return when {
            url.endsWith(".css") -> "text/css"
            url.endsWith("") -> "application/javascript"
            url.endsWith(".png") -> "image/png"
            url.endsWith(".jpg") || url.endsWith(".jpeg") -> "image/jpeg"
            url.endsWith(".gif") -> "image/gif"
            url.endsWith(".html") || url.endsWith("") -> "text/html"
            url.endsWith(".json") -> "application/json"
            url.endsWith(".xml") -> "application/xml"
            else -> "application/octet-stream"
        }
    }

    private fun fetchFromNetwork(url: String): WebResourceResponse? {
        try {
            Timber.d("URLCache WebView 缓存未命中，下载kgweb资源: $url")

            // The url goes through ServerHost.apply before connecting, and connect and read each
            // time out after 10 seconds.
            val connection = URL(ServerHost.apply(url)).openConnection()
            connection.connectTimeout = 10000
            connection.readTimeout = 10000

            connection.getInputStream().use { inputStream ->
                val data = inputStream.readBytes().decryptBytes()
                val mimeType = connection.contentType ?: guessMimeType(url)
                put(data, mimeType, url)
                // The response is built from the same array that put stores in the background.
                return buildResponse(CachedResource(data, mimeType))
            }
        } catch (e: Exception) {
            // Any failure is logged, and null is returned.
            Timber.e(e, url)
        }
        return null
    }

    /**
     * 计算 URL 的哈希，用作文件名
     */
    private fun hashKey(input: String): String {
        val digest = MessageDigest.getInstance("")
        val hashBytes = digest.digest(input.toByteArray())
        return hashBytes.joinToString("") { "".format(it) }
    }

    /**
     * 安排定时清理任务
     */
    private fun scheduleCleanup() {
        val timer = Timer()
        // The Timer thread only queues cleanup, which moves the sweep onto the executor.
        timer.schedule(object : TimerTask() {
            override fun run() {
                cleanup()
            }
        }, 0, 24 * 60 * 60 * 1000)
    }

    fun getCacheSize(): String {
        var length = 0L
        cacheDir.listFiles()?.forEach { file ->
            if (!file.name.endsWith(".meta")) {
                length += file.length()
            }
        }
        // Only data files are summed, and the number has no unit; for example, 3,000,000 bytes
        // gives "2", in whole megabytes.
        val size = when {
            length < 1024 -> "$length"
            length < 1024 * 1024 -> "${length / 1024}"
            else -> "${length / (1024 * 1024)}"
        }
        return size
    }
}
