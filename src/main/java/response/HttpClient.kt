package response

import app.query.CacheControl
import okhttp3.Cache
import okhttp3.OkHttpClient

/**
 * Builds an OkHttp client with the app's HTTP cache; see [CacheControl] for the cache time a
 * request asks for.
 */
class HttpClient private constructor() {

    class ClientBuilder {
        private val builder = OkHttpClient.Builder()

        fun cache(cache: Cache): ClientBuilder = apply { builder.cache(cache) }

        fun cacheControl(cacheControl: CacheControl): ClientBuilder = apply { builder.addNetworkInterceptor(cacheControl) }

        fun build(): OkHttpClient = builder.build()
    }
}
