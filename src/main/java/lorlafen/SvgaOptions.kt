package lorlafen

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
    fun withCacheKey(key: String): mb.g_2 = mb.g_2()
        .j0(CACHE_KEY, key) as mb.g_2

    /** Memory option that holds the cache key, see [withCacheKey]. */
    val CACHE_KEY = va.g_2.e<String>("com.app.hero.ui.utils.glide.svga.SVGAOptions.CacheKey")
}
