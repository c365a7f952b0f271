package com.app.hero.repository

import android.content.Context
import android.net.ConnectivityManager
import app.ids.AppContext
import app.network.HostUrl
import app.network.ApiEndpoint
import app.query.ApiService
import app.query.CacheControl
import app.query.RequestParams
import app.query.RetryPolicy
import com.app.hero.model.BaseModel
import com.app.hero.model.ResultException
import com.app.hero.model.Room
import com.google.gson.Gson
import com.welrafen.kcrypt.KCryptor
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.ByteArrayOutputStream
import java.net.URI
import java.util.zip.GZIPOutputStream

/**
 * Base of the repositories that talk to the backend through [ApiService]: request bodies are
 * serialised and optionally encrypted with KCryptor, replies are decrypted as their
 * [RequestMode] says and parsed into the requested class.
 */
open class RemoteRepository(
    var api: ApiService = defaultApi,
) {

    /** How a reply body is encrypted. */
    enum class RequestMode { UNENCRYPTED, AUTO, ENCRYPTED }

    /** The HTTP method an endpoint is called with. */
    enum class Method { GET, POST, PUT, STREAMING, STREAMING_POST }

    /** Parsing settings passed along a request flow. */
    class RequestConfig(val mode: RequestMode = RequestMode.AUTO)

    @get:JvmName("apiServiceProperty")
    val apiService: ApiService get() = api

    val service: ApiService get() = api

    /**
     * The method of the endpoint that [url] points at: endpoints that update (UPDATE_*) are PUT,
     * those that stream (*STREAM*) are streamed, all others plain GET/POST as the caller sends them.
     */
    fun methodOf(url: String): Method {
        val path = try {
            URI(url).path ?: url
        } catch (e: Exception) {
            url
        }
        return methodsByPath[path] ?: Method.GET
    }

    fun methodFor(url: String): Method = methodOf(url)

    fun getMethod(url: String): Method = methodOf(url)

    fun modeOf(url: String): Method = methodOf(url)

    /** The body bytes of a request. */
    fun serialize(data: RequestParams?): ByteArray = data?.toBytes() ?: ByteArray(0)

    fun encodeBody(data: RequestParams?): ByteArray = serialize(data)

    fun toBytes(data: RequestParams?): ByteArray = serialize(data)

    fun encrypt(bytes: ByteArray): ByteArray = KCryptor.encrypt(bytes)

    fun encryptBody(bytes: ByteArray): ByteArray = encrypt(bytes)

    fun encryptBytes(bytes: ByteArray): ByteArray = encrypt(bytes)

    /** Gzip of the body. */
    fun compress(bytes: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(bytes) }
        return out.toByteArray()
    }

    /** The reply body as text, decrypted as [mode] says. */
    fun readText(body: ResponseBody, mode: RequestMode): String {
        var bytes = body.bytes()
        if (mode == RequestMode.ENCRYPTED || (mode == RequestMode.AUTO && KCryptor.isEncrypted(bytes))) {
            bytes = KCryptor.decrypt(bytes)
        }
        return String(bytes, Charsets.UTF_8)
    }

    /**
     * The reply parsed into [type]; asked for the body class itself, the body is returned unread.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> parseResponse(body: ResponseBody, mode: RequestMode, type: Class<T>): T {
        if (type.isInstance(body)) {
            return body as T
        }
        val text = readText(body, mode)
        if (type == String::class.java) {
            return text as T
        }
        return gson.fromJson(text, type)
    }

    fun <T> parse(body: ResponseBody, mode: RequestMode, type: Class<T>): T = parseResponse(body, mode, type)

    fun <T> parse(body: ResponseBody, config: RequestConfig, type: Class<T>): T = parseResponse(body, config.mode, type)

    fun <T> parseBody(body: ResponseBody, mode: RequestMode, type: Class<T>): T = parseResponse(body, mode, type)

    fun <T> mapResponse(body: ResponseBody, mode: RequestMode, type: Class<T>): T = parseResponse(body, mode, type)

    fun <T> decorate(body: ResponseBody, config: RequestConfig, type: Class<T>): T = parseResponse(body, config.mode, type)

    inline fun <reified T> decodeResponse(response: ResponseBody): T = parseResponse(response, RequestMode.AUTO, T::class.java)

    /** The reply with its body decrypted when it is encrypted. */
    fun decode(response: ResponseBody): ResponseBody {
        val bytes = response.bytes()
        val plain = if (KCryptor.isEncrypted(bytes)) KCryptor.decrypt(bytes) else bytes
        return plain.toResponseBody(response.contentType())
    }

    /** A parsed value re-read as [T] through its JSON form, for models whose fields line up. */
    inline fun <reified T> convert(value: Any?): T = convertTo(value, T::class.java)

    fun <T> convertTo(value: Any?, type: Class<T>): T = gson.fromJson(gson.toJson(value), type)

    companion object {
        private val gson = Gson()

        /** The model, unless its reply status says the request failed (then its ResultException is thrown). */
        fun <T : BaseModel> toModel(repository: RemoteRepository, value: T): T {
            if (!value.isSuccess()) throw ResultException(value.code, (value as? Room)?.message)
            return value
        }

        /** [value] re-read as [T] by [repository], as its convert does. */
        inline fun <reified T> convert(repository: RemoteRepository, value: Any?): T = repository.convert(value)

        /** The model as [toModel] gives it. */
        fun <T : BaseModel> transform(repository: RemoteRepository, value: T): T = toModel(repository, value)

        /** [value] as a model: a reply body parsed as [repository] reads it, a model as [toModel] gives it. */
        fun decodeResponse(repository: RemoteRepository, value: Any): BaseModel = when (value) {
            is ResponseBody -> repository.parseResponse(value, RequestMode.AUTO, BaseModel::class.java)
            is BaseModel -> toModel(repository, value)
            else -> repository.convertTo(value, BaseModel::class.java)
        }

        /** A model as [toModel] gives it (failed replies throw); other values pass through. */
        fun processResponse(repository: RemoteRepository, value: Any?): Any? =
            if (value is BaseModel) toModel(repository, value) else value

        private val defaultApi: ApiService by lazy {
            // As NetworkModule.provideHttpApi, which can't be built yet; context attached by HeroApplication.
            val context = checkNotNull(AppContext.context) { "AppContext not attached" }
            val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            ApiService.Builder(context, HostUrl.URL_HEAD_HEROOK.getUrl())
                .add(RetryPolicy { connectivity.activeNetworkInfo?.isConnected == true })
                .setCacheControl(CacheControl())
                .build()
        }

        private val methodsByPath: Map<String, Method> by lazy {
            ApiEndpoint.values().associate { endpoint ->
                endpoint.path to when {
                    endpoint.name.startsWith("UPDATE_") -> Method.PUT
                    endpoint.name.contains("STREAM") -> Method.STREAMING
                    else -> Method.GET
                }
            }
        }

        fun <T> parseResponse(repository: RemoteRepository, body: ResponseBody, mode: RequestMode, type: Class<T>): T =
            repository.parseResponse(body, mode, type)

        fun <T> parse(repository: RemoteRepository, body: ResponseBody, config: RequestConfig, type: Class<T>): T =
            repository.parse(body, config, type)

        fun <T> decode(repository: RemoteRepository, body: ResponseBody, mode: RequestMode, type: Class<T>): T =
            repository.parseResponse(body, mode, type)

        fun <T> fetchWithMode(repository: RemoteRepository, body: ResponseBody, mode: RequestMode, type: Class<T>): T =
            repository.parseResponse(body, mode, type)

        fun toBody(repository: RemoteRepository, params: RequestParams?): ByteArray = repository.serialize(params)

        fun encrypt(repository: RemoteRepository, body: ByteArray): ByteArray = repository.encrypt(body)

        fun methodOf(repository: RemoteRepository, url: String): Method = repository.methodOf(url)

        fun resolveMode(repository: RemoteRepository, url: String): Method = repository.methodOf(url)
    }
}
