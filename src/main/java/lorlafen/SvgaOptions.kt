package lorlafen

import com.bumptech.glide.load.Option
import com.bumptech.glide.request.RequestOptions

/**
 * Each withCacheKey call builds fresh options carrying key under CACHE_KEY.
 */
object SvgaOptions {

    /**
     * Create request options with cache key for SVGA resources.
     *
     * @param key The unique cache key for this resource
     * @return RequestOptions with the cache key applied
     */
    fun withCacheKey(key: String): RequestOptions = RequestOptions()
        .set(CACHE_KEY, key)

    /** Memory option that holds the cache key, see [withCacheKey]. */
    val CACHE_KEY = Option.memory<String>("com.app.hero.ui.utils.glide.svga.SVGAOptions.CacheKey")
}
