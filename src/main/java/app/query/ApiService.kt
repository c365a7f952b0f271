/*
 * Builds one OkHttpClient through Builder and sends each call through it. Every public method
 * shapes a Request from a url that resolve completes and passes it to call, which runs it on the
 * IO dispatcher. call turns a non-2xx reply into an exception, records the reply size, and either
 * passes the body through open or reads it into memory first. Many methods only forward to another
 * with the same arguments. Cached GETs need Builder.setCacheControl, because only then does the
 * client get a disk cache and the interceptor that honours the cache-time header.
 */
package app.query

import android.content.Context
import app.network.ServerHost
import http.CachedBody
import http.HttpStatusException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import java.util.concurrent.TimeUnit

/**
 * The app's HTTP client for the request/flow layer. Urls are absolute or relative to the base url;
 * every call returns the reply body, which the caller closes, and throws [HttpStatusException] for a
 * non-2xx status. Cached calls may answer from the HTTP cache; such a body is a [CachedBody].
 */
class ApiService private constructor(
    private val client: OkHttpClient,
    private val baseUrl: String,
) {

    /**
     * Each setter returns the same Builder, so calls chain. Only build reads the collected
     * settings, so settings made after build do not change a client that already exists.
     */
    class Builder(private val context: Context, private val baseUrl: String) {
        private var debug = false
        private val interceptors = mutableListOf<Interceptor>()
        private var cacheControl: CacheControl? = null

        fun setDebug(debug: Boolean): Builder = apply { this.debug = debug }

        fun add(interceptor: Interceptor): Builder = apply { interceptors.add(interceptor) }

        fun setCacheControl(cacheControl: CacheControl): Builder = apply { this.cacheControl = cacheControl }

        /**
         * The connect, read and write timeouts are 30 seconds each, and the whole call has no
         * overall limit.
         */
        fun build(): ApiService {
            val builder = OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            // Application interceptors run in the order they were added, with the first one
            // outermost.
            interceptors.forEach { builder.addInterceptor(it) }
            // The cache is shared across the process through CacheProvider. CacheControl runs as a
            // network interceptor, so it sees the cache-time header and removes it before the
            // request goes out. Without it, getCached still sends that header to the server, and
            // no reply is stored.
            cacheControl?.let {
                builder.cache(CacheProvider.create(context))
                builder.addNetworkInterceptor(it)
            }
            if (debug) {
                // The logger is added after the others, so it is innermost. An earlier interceptor
                // that calls proceed more than once has each attempt logged. An attempt that
                // throws is not logged.
                builder.addInterceptor(Interceptor { chain ->
                    val request = chain.request()
                    val response = chain.proceed(request)
                    Log2.d("${request.method} ${request.url} -> ${response.code}")
                    response
                })
            }
            return ApiService(builder.build(), baseUrl)
        }
    }

    suspend fun fetch(url: String): ResponseBody = call(Request.Builder().url(resolve(url, null)).get().build())

    suspend fun query(url: String): ResponseBody = fetch(url)

    suspend fun getInfo(url: String): ResponseBody = fetch(url)

    suspend fun get(url: String, params: Map<String, Any?>): ResponseBody =
        call(Request.Builder().url(resolve(url, params)).get().build())

    /** GET whose body is read as it arrives instead of being buffered first. */
    suspend fun streaming(url: String, params: Map<String, Any?>): ResponseBody =
        call(Request.Builder().url(resolve(url, params)).get().build(), stream = true)

    suspend fun getStream(url: String, params: Map<String, Any?>): ResponseBody = streaming(url, params)

    /** GET that may answer from the cache for [cacheTime] seconds unless [forceNetwork]. */
    suspend fun getCached(url: String, params: Map<String, Any?>, cacheTime: Int, forceNetwork: Boolean): ResponseBody =
        call(cachedRequest(resolve(url, params), cacheTime, forceNetwork))

    suspend fun queryWithParams(url: String, params: Map<String, Any?>, cacheTime: Int, forceNetwork: Boolean): ResponseBody =
        getCached(url, params, cacheTime, forceNetwork)

    suspend fun fetchWithParams(url: String, params: Map<String, Any?>, cacheTime: Int, forceNetwork: Boolean): ResponseBody =
        getCached(url, params, cacheTime, forceNetwork)

    suspend fun getPage(url: String, params: Map<String, Any?>, cacheTime: Int, forceNetwork: Boolean): ResponseBody =
        getCached(url, params, cacheTime, forceNetwork)

    suspend fun fetchCached(url: String, cacheTime: Int, forceNetwork: Boolean): ResponseBody =
        call(cachedRequest(resolve(url, null), cacheTime, forceNetwork))

    suspend fun queryById(url: String, cacheTime: Int, forceNetwork: Boolean): ResponseBody =
        fetchCached(url, cacheTime, forceNetwork)

    suspend fun fetchWithType(url: String, cacheTime: Int, forceNetwork: Boolean): ResponseBody =
        fetchCached(url, cacheTime, forceNetwork)

    suspend fun getList(url: String, cacheTime: Int, forceNetwork: Boolean): ResponseBody =
        fetchCached(url, cacheTime, forceNetwork)

    /** POST of the parameters as a urlencoded form. */
    suspend fun postForm(url: String, params: Map<String, Any?>): ResponseBody {
        val form = FormBody.Builder()
        // Null values are dropped, and every other value is sent as its toString.
        params.forEach { (name, value) -> if (value != null) form.add(name, value.toString()) }
        return call(Request.Builder().url(resolve(url, null)).post(form.build()).build())
    }

    suspend fun postQuery(url: String, data: Map<String, Any?>): ResponseBody = postForm(url, data)

    suspend fun post(url: String, data: ByteArray): ResponseBody =
        call(Request.Builder().url(resolve(url, null)).post(data.toRequestBody(BYTES)).build())

    suspend fun postBody(url: String, data: ByteArray): ResponseBody = post(url, data)

    suspend fun put(url: String, data: ByteArray): ResponseBody =
        call(Request.Builder().url(resolve(url, null)).put(data.toRequestBody(BYTES)).build())

    /** POST whose reply is read as it arrives. */
    suspend fun streamingPost(url: String, data: ByteArray): ResponseBody =
        call(Request.Builder().url(resolve(url, null)).post(data.toRequestBody(BYTES)).build(), stream = true)

    suspend fun putBody(url: String, data: ByteArray): ResponseBody = put(url, data)

    /** POST with its own timeout in seconds; [retryOnFailure] allows OkHttp's connection retry. */
    suspend fun postWithTimeout(url: String, data: ByteArray, timeout: Int, retryOnFailure: Boolean): ResponseBody {
        // newBuilder shares the parent's connection pool, interceptors and cache. callTimeout
        // bounds the whole call, retries included, and a timeout of 0 means no such limit.
        val custom = client.newBuilder()
            .callTimeout(timeout.toLong(), TimeUnit.SECONDS)
            .retryOnConnectionFailure(retryOnFailure)
            .build()
        return call(Request.Builder().url(resolve(url, null)).post(data.toRequestBody(BYTES)).build(), client = custom)
    }

    suspend fun sendBody(url: String, data: ByteArray, timeout: Int, retryOnFailure: Boolean): ResponseBody =
        postWithTimeout(url, data, timeout, retryOnFailure)

    /** POST naming the body's protocol version in the "version" header; [stream] reads the reply as it arrives. */
    suspend fun postBodyVersioned(url: String, data: ByteArray, version: Int, stream: Boolean): ResponseBody =
        call(
            Request.Builder().url(resolve(url, null)).header("version", version.toString())
                .post(data.toRequestBody(BYTES)).build(),
            stream = stream,
        )

    /**
     * An absolute http or https url is used as given. Otherwise exactly one slash joins it to the
     * base: a base of "b/api/" and a url of "/v1/list" give "b/api/v1/list".
     */
    private fun resolve(url: String, params: Map<String, Any?>?): okhttp3.HttpUrl {
        val absolute = if (url.startsWith("http://") || url.startsWith("https://")) {
            url
        } else {
            baseUrl.trimEnd('/') + "/" + url.trimStart('/')
        }
        // toHttpUrl throws IllegalArgumentException when the result is not a valid http url. Null
        // parameters are skipped, and the others are added as toString, encoded.
        val builder = ServerHost.apply(absolute).toHttpUrl().newBuilder()
        params?.forEach { (name, value) -> if (value != null) builder.addQueryParameter(name, value.toString()) }
        return builder.build()
    }

    /**
     * The cache-time header tells CacheControl how long to store the reply.
     */
    private fun cachedRequest(url: okhttp3.HttpUrl, cacheTime: Int, forceNetwork: Boolean): Request {
        val builder = Request.Builder().url(url).get()
            .header(CacheControl.CACHE_TIME_HEADER, cacheTime.toString())
        // FORCE_NETWORK skips any cached copy but still lets the fresh reply be stored. Otherwise
        // max-age accepts a stored reply no older than cacheTime seconds, so a cacheTime of 0
        // always needs the network or revalidation.
        if (forceNetwork) {
            builder.cacheControl(okhttp3.CacheControl.FORCE_NETWORK)
        } else {
            builder.cacheControl(okhttp3.CacheControl.Builder().maxAge(cacheTime, TimeUnit.SECONDS).build())
        }
        return builder.build()
    }

    /**
     * The client parameter lets postWithTimeout run the same handling on its derived client.
     */
    private suspend fun call(request: Request, stream: Boolean = false, client: OkHttpClient = this.client): ResponseBody =
        withContext(Dispatchers.IO) {
            val response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                // The response is closed before throwing so its connection is released, and the
                // code and message stay readable after close.
                response.close()
                throw HttpStatusException(response.code, response.message)
            }
            val body = response.body ?: throw HttpStatusException(response.code, "empty body")
            // contentLength is -1 when the server gives no length, and that value is recorded as
            // is.
            stats.NetworkStats.getInstance().record(request.url.host, body.contentLength())
            when {
                // This is a reply served wholly from the cache. A conditional hit has a
                // networkResponse too, so it goes to the branches below. Cached replies are always
                // buffered, even when stream is set.
                response.networkResponse == null && response.cacheResponse != null ->
                    body.use { CachedBody(it.bytes(), it.contentType()) }
                // The live body is returned unread. Its connection stays in use until the caller
                // closes it.
                stream -> body
                else -> body.use { it.bytes().toResponseBody(it.contentType()) }
            }
        }

    companion object {
        /**
         * Timeout in seconds for each of connect, read and write.
         */
        private const val DEFAULT_TIMEOUT = 30L
        private val BYTES = "application/octet-stream".toMediaType()
    }
}
