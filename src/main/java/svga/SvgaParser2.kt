/*
 * Decodes SVGA movies from streams or app assets on a shared cached thread pool. Each result is
 * posted to a main-thread handler, which tells the callback and then the optional play callback.
 * Decoded movies go into a process-wide LRU cache keyed by the alias, or else by the cache key.
 * The cache is read and written only while options.isEnabled is true, and a hit skips decoding
 * altogether. The companion also holds a fallback application context, set by the first init(),
 * and a lazily made shared instance.
 */
package svga

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import com.opensource.svgaplayer.SVGAParser
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.concurrent.Executors

/**
 * SVGAPlayer's parser as the app calls it: decodes SVGA movies from streams and assets off the
 * main thread and reports to a [LoadCallback] on the main thread. Decoded movies are kept in a
 * memory cache by their cache key while [Options.enabled] is on.
 */
class SvgaParser2(context: Context?) : SVGAParser() {

    interface LoadCallback {
        fun onComplete(videoItem: SvgaVideoItem)

        fun onError()
    }

    class Options {
        var isEnabled: Boolean = true
    }

    private var context: Context? = context?.applicationContext

    val options = Options()

    fun init(context: Context) {
        this.context = context.applicationContext
        // appContext is set only by the first init that finds it unset; later calls change only
        // this instance's context.
        if (appContext == null) {
            appContext = this.context
        }
    }

    fun parseAsset(name: String, callback: LoadCallback?) {
        // The fallback lets the shared instance, which may be built before any init, open assets
        // once some parser has been initialised.
        val ctx = context ?: appContext
        if (ctx == null) {
            // Failures are posted too, so callbacks always run on the main thread, as successes
            // do.
            mainHandler.post { callback?.onError() }
            return
        }
        try {
            parse(ctx.assets.open(name), "asset:///$name", callback)
        } catch (e: Exception) {
            mainHandler.post { callback?.onError() }
        }
    }

    fun decodeFromAssets(name: String, callback: LoadCallback?) = parseAsset(name, callback)

    @JvmOverloads
    fun parseStream(
        inputStream: InputStream,
        cacheKey: String,
        callback: LoadCallback?,
        closeInputStream: Boolean = true,
        playCallback: LoadCallback? = null,
        alias: String? = null,
    ) = parse(inputStream, cacheKey, callback, closeInputStream, playCallback, alias)

    /**
     * [playCallback] is told of the result after [callback]; [alias], when given, is the key the
     * movie is cached under instead of [cacheKey].
     */
    @JvmOverloads
    fun parse(
        inputStream: InputStream,
        cacheKey: String,
        callback: LoadCallback?,
        closeInputStream: Boolean = true,
        playCallback: LoadCallback? = null,
        alias: String? = null,
    ) {
        val key = alias ?: cacheKey
        // The setting is read once, so storing after decoding follows the value seen when parse
        // was called.
        val useCache = options.isEnabled
        if (useCache) {
            memoryCache.get(key)?.let { cached ->
                if (closeInputStream) runCatching { inputStream.close() }
                mainHandler.post { deliver(cached, callback, playCallback) }
                return
            }
        }
        executor.execute {
            // An exception or a null decode result both end as a null item, which delivers
            // onError.
            val item = try {
                decode(readAll(inputStream))?.let { SvgaVideoItem(it) }
            } catch (e: Exception) {
                null
            } finally {
                // The stream is closed whether decoding succeeded or threw.
                if (closeInputStream) runCatching { inputStream.close() }
            }
            if (item != null && useCache) {
                memoryCache.put(key, item)
            }
            mainHandler.post { deliver(item, callback, playCallback) }
        }
    }

    private fun deliver(item: SvgaVideoItem?, callback: LoadCallback?, playCallback: LoadCallback?) {
        // The order is callback first, then playCallback. When both are null nothing is called.
        for (cb in listOfNotNull(callback, playCallback)) {
            if (item != null) cb.onComplete(item) else cb.onError()
        }
    }

    private fun readAll(input: InputStream): ByteArray {
        val out = ByteArrayOutputStream()
        input.copyTo(out)
        return out.toByteArray()
    }

    companion object {
        private val executor = Executors.newCachedThreadPool()
        private val mainHandler = Handler(Looper.getMainLooper())
        /**
         * LruCache's default size counts one per entry, so at most 16 movies are kept and the
         * least recently used one is evicted first.
         */
        private val memoryCache = LruCache<String, SvgaVideoItem>(16)
        private var appContext: Context? = null
        private var shared: SvgaParser2? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): SvgaParser2 = shared ?: SvgaParser2(appContext).also { shared = it }

        @JvmStatic
        fun shared(): SvgaParser2 = getInstance()
    }
}
