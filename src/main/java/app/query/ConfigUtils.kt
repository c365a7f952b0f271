package app.query

/**
 * How long replies of the request layer may be served from the HTTP cache, in seconds.
 */
object ConfigUtils {
    private const val DEFAULT_CACHE_SECONDS = 60
    private const val MAX_AGE_SECONDS = 300

    /** Cache time for a request that asks for [seconds]; null (no caching) when not positive. */
    fun cacheTime(seconds: Long): Int? = if (seconds > 0) seconds.toInt() else null

    /** Cache time of requests that name none. */
    fun cacheTime(): Int = DEFAULT_CACHE_SECONDS

    /** Longest age of a cached web resource. */
    fun maxAge(): Int = MAX_AGE_SECONDS
}
