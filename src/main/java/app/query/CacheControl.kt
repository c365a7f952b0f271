package app.query

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Lets OkHttp's cache keep a reply for the seconds a request asks for in its [CACHE_TIME_HEADER]
 * header; replies to requests without it are not stored.
 */
class CacheControl : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val cacheTime = request.header(CACHE_TIME_HEADER)
        val response = chain.proceed(request.newBuilder().removeHeader(CACHE_TIME_HEADER).build())
        if (cacheTime == null || !response.isSuccessful) {
            return response
        }
        return response.newBuilder()
            .removeHeader("Pragma")
            .header("Cache-Control", "public, max-age=$cacheTime")
            .build()
    }

    companion object {
        const val CACHE_TIME_HEADER = "m-max-age"
    }
}
