package source

import app.query.QueryParams
import com.app.hero.model.BaseModel
import com.app.hero.model.CachedModel
import com.app.hero.model.ResultException
import com.app.hero.model.Room
import com.app.hero.repository.RemoteRepository
import http.CachedBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.ResponseBody
import resource.ResourceCloser

/**
 * Base of the data sources that read the backend as flows or one-shot results. Each flow is cold:
 * every collection sends the request again. Replies are decrypted as their mode says and parsed
 * into the requested class.
 */
open class BaseRepository : RemoteRepository() {

    /**
     * A GET of [url] with [params]; with a [cacheTime] the reply may come from the cache unless
     * [forceNetwork] is set.
     */
    inline fun <reified T> getFlow(
        url: String,
        params: QueryParams? = null,
        cacheTime: Int? = null,
        forceNetwork: Boolean = false,
        mode: RequestMode = RequestMode.AUTO,
    ): Flow<T> = flow {
        emit(readModel(get(url, params, cacheTime, forceNetwork), mode, T::class.java))
    }.flowOn(Dispatchers.IO)

    /** A POST of [params] to [url]; the body is encrypted when [encrypt] is set. */
    inline fun <reified T> postFlow(
        url: String,
        params: QueryParams?,
        encrypt: Boolean = false,
        mode: RequestMode = RequestMode.AUTO,
    ): Flow<T> = flow {
        emit(readModel(post(url, params, encrypt), mode, T::class.java))
    }.flowOn(Dispatchers.IO)

    /** [getFlow] as one result; a failed request or parse is the failure. */
    suspend inline fun <reified T> getResult(
        url: String,
        params: QueryParams? = null,
        cacheTime: Int? = null,
        forceNetwork: Boolean = false,
        mode: RequestMode = RequestMode.AUTO,
    ): Result<T> = runCatching { getFlow<T>(url, params, cacheTime, forceNetwork, mode).first() }

    /** [postFlow] as one result; a failed request or parse is the failure. */
    suspend inline fun <reified T> postResult(
        url: String,
        params: QueryParams?,
        encrypt: Boolean = false,
        mode: RequestMode = RequestMode.AUTO,
    ): Result<T> = runCatching { postFlow<T>(url, params, encrypt, mode).first() }

    suspend fun get(url: String, params: QueryParams?, cacheTime: Int?, forceNetwork: Boolean): ResponseBody =
        if (params != null && cacheTime != null) {
            api.getCached(url, params, cacheTime, forceNetwork)
        } else if (params != null) {
            // Streaming endpoints are read through the streaming call, all others through a plain GET
            if (methodOf(url) == Method.STREAMING) api.streaming(url, params) else api.get(url, params)
        } else if (cacheTime != null) {
            api.fetchCached(url, cacheTime, forceNetwork)
        } else {
            api.fetch(url)
        }

    suspend fun post(url: String, params: QueryParams?, encrypt: Boolean): ResponseBody {
        val bytes = serialize(params).let { if (encrypt) encrypt(it) else it }
        return when (methodOf(url)) {
            Method.PUT -> api.put(url, bytes)
            Method.STREAMING, Method.STREAMING_POST -> api.streamingPost(url, bytes)
            else -> api.post(url, bytes)
        }
    }

    /**
     * The body is closed once parsed, unless the raw body itself is asked for. A model that is not
     * [BaseModel.isSuccess] is thrown as its ResultException (its code, and its message if any).
     */
    fun <T> readModel(body: ResponseBody, mode: RequestMode, type: Class<T>): T {
        try {
            val result = parseResponse(body, mode, type)
            if (result is BaseModel && !result.isSuccess()) throw ResultException(result.code, (result as? Room)?.message)
            if (result is CachedModel && body is CachedBody) result.markFromCache(true)
            return result
        } finally {
            if (!type.isInstance(body)) ResourceCloser.closeQuietly(body)
        }
    }
}
