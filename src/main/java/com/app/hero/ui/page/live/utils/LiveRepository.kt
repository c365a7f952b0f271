/*
 * Wraps the app's live-room server calls behind suspend functions that return Result values. Each
 * public call builds query parameters, picks an endpoint from UrlConfig and goes through the
 * private request helper. That helper feeds the parameters through RequestFlow, which chooses
 * between a plain query post and a serialized (optionally encrypted) body sent by POST, PUT or
 * versioned POST. It then parses the first reply with the one RemoteRepository the instance owns.
 * The flow wrappers here apply the same parse, cache-flag and close steps to a stream of replies,
 * and the nested data classes are the reply models.
 */
package com.app.hero.ui.page.live.utils

import http.CachedBody as CachedResponse
import app.query.QueryParams
import app.query.RequestParams
import com.app.hero.model.CachedModel
import com.app.hero.model.Room
import com.app.hero.model.throwIfError
import com.app.hero.repository.RemoteRepository
import com.app.hero.repository.RemoteRepository.Method
import com.app.hero.repository.RemoteRepository.RequestMode
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import resource.ResourceCloser
import app.network.HeroUrlEnum
import app.network.UrlConfig
import app.query.buildQuery
import com.app.hero.model.BaseModel
import com.app.hero.model.TrackInfo
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import speech.SocketConfig

/**
 * Open, and inherits from ResourceDownloader, so subclasses get these calls along with the
 * downloader behaviour.
 */
open class LiveRepository() : app.download2.ResourceDownloader() {
    /**
     * Created once per repository and shared by every request and flow built here, so all calls
     * use its apiService, serializer, encryption and parser.
     */
    private val remote = RemoteRepository()

    /**
     * Sends [params] to [url], encrypted when [isEncrypted], and reads the reply as [T]: the reply
     * itself when [T] is ResponseBody, else the model parsed as [mode] says. Failures are returned
     * in the Result, a reply whose status ("o"/"m") refuses as its ResultException.
     */
    private suspend inline fun <reified T> request(
        params: RequestParams?,
        url: String?,
        mode: RequestMode,
        isEncrypted: Boolean = mode == RequestMode.ENCRYPTED,
    ): Result<T> = runCatching {
        // A null params becomes an empty query so RequestFlow always receives one item; version
        // and streamDecrypt are null, so the versioned POST path is never taken from here.
        val response = RequestFlow(flowOf(params ?: buildQuery {}), isEncrypted, remote, url.orEmpty(), null, null).first()
        // When T is ResponseBody the open reply is handed back unclosed and the caller must close
        // it; for every other T, use closes it after parsing, and a Room that reports an error
        // throws inside runCatching and ends up as a failed Result.
        if (T::class.java == ResponseBody::class.java) response as T
        else response.use { remote.parseResponse(it, mode, T::class.java) }.also { if (it is Room) it.throwIfError() }
    }



    /**
     * Turns each reply of upstream into a RemoteRoomUserInfo, one model per body, in upstream
     * order.
     */
    class RemoteQueryFlow(
        private val upstream: Flow<ResponseBody>,
        private val repository: RemoteRepository,
        private val mode: RequestMode
    ) : Flow<RemoteRoomUserInfo> {
        public override suspend fun collect(collector: FlowCollector<RemoteRoomUserInfo>) {
            upstream.collect(object : FlowCollector<ResponseBody> {
                public override suspend fun emit(value: ResponseBody) {
                    // A parse exception passes through to the collector of this flow after the
                    // finally block has run.
                    val value_ = try {
                        repository.parseResponse(
                            body = value,
                            mode = mode,
                            type = RemoteRoomUserInfo::class.java
                        ).also { result ->
                            // Models built from a cached response are flagged as such
                            if (result is CachedModel && value is CachedResponse) {
                                result.setCached(true)
                            }
                        }
                    } finally {
                        // The response is released unless it is the requested result itself
                        if ((RemoteRoomUserInfo::class.java as Class<*>) != ResponseBody::class.java) {
                            // The compared classes differ here, so every body is closed, whether
                            // parsing succeeded or not, before the model is emitted.
                            ResourceCloser.closeQuietly(value)
                        }
                    }
                    // Emitting after the close means the model must not read from the body any
                    // more.
                    collector.emit(value_)
                }
            })
        }


    }

    /**
     * Like RemoteQueryFlow but delegates to decodeResponse, with no mode, no cache flag and no
     * close step of its own.
     */
    class DecodedFlow(
        private val upstream: Flow<ResponseBody>,
        private val repository: RemoteRepository
    ) : Flow<RemoteRoomUserInfo> {
        public override suspend fun collect(collector: FlowCollector<RemoteRoomUserInfo>) {
            upstream.collect(object : FlowCollector<ResponseBody> {
                public override suspend fun emit(value: ResponseBody) {
                    val value_ = repository.decodeResponse<RemoteRoomUserInfo>(response = value)
                    collector.emit(value_)
                }
            })
        }


    }

    /**
     * Same parse, cache-flag and close sequence as RemoteQueryFlow, but each reply becomes a
     * SpeechParamsInfo.
     */
    class RemoteItemFlow(
        private val upstream: Flow<ResponseBody>,
        private val repository: RemoteRepository,
        private val mode: RequestMode
    ) : Flow<SpeechParamsInfo> {
        public override suspend fun collect(collector: FlowCollector<SpeechParamsInfo>) {
            upstream.collect(object : FlowCollector<ResponseBody> {
                public override suspend fun emit(value: ResponseBody) {
                    val value_ = try {
                        repository.parseResponse(
                            body = value,
                            mode = mode,
                            type = SpeechParamsInfo::class.java
                        ).also { result ->
                            // Models built from a cached response are flagged as such
                            if (result is CachedModel && value is CachedResponse) {
                                result.setCached(true)
                            }
                        }
                    } finally {
                        // The response is released unless it is the requested result itself
                        if ((SpeechParamsInfo::class.java as Class<*>) != ResponseBody::class.java) {
                            ResourceCloser.closeQuietly(value)
                        }
                    }
                    collector.emit(value_)
                }
            })
        }


    }

    /**
     * Decodes each reply as SpeechParamsInfo through decodeResponse and leaves closing and caching
     * to it.
     */
    class DecodedItemFlow(
        private val upstream: Flow<ResponseBody>,
        private val repository: RemoteRepository
    ) : Flow<SpeechParamsInfo> {
        public override suspend fun collect(collector: FlowCollector<SpeechParamsInfo>) {
            upstream.collect(object : FlowCollector<ResponseBody> {
                public override suspend fun emit(value: ResponseBody) {
                    val value_ = repository.decodeResponse<SpeechParamsInfo>(response = value)
                    collector.emit(value_)
                }
            })
        }


    }

    /**
     * Usable wherever a QueryParams builder block is expected, since it implements that function
     * type.
     */
    internal class QueryParamsInitializer(
        private val spinnerExposureType: Int,
        private val jumpType: Int,
        private val mainBody: String
    ) : ((QueryParams) -> Unit) {
        public fun queryParams(params: QueryParams) {
            // The three constructor values go under the short keys "a", "b" and "c", in that
            // order.
            params.setParam("a", spinnerExposureType)
            params.setParam("b", jumpType)
            params.setParam("c", mainBody)
        }

        /**
         * Calling the object as a function simply forwards to queryParams.
         */
        public override operator fun invoke(p0: QueryParams) {
            queryParams(params = p0)
        }
    }

    /**
     * Sends each request item to url and emits exactly one reply per item.
     */
    class RequestFlow(
        private val upstream: Flow<RequestParams>,
        private val encrypted: Boolean,
        private val repository: RemoteRepository,
        private val url: String,
        private val version: Int?,
        private val streamDecrypt: Boolean?
    ) : Flow<ResponseBody> {
        public override suspend fun collect(collector: FlowCollector<ResponseBody>) {
            upstream.collect(object : FlowCollector<RequestParams> {
                public override suspend fun emit(value: RequestParams) {
                    val value_: ResponseBody
                    // Only an unencrypted QueryParams is posted as a query; an encrypted request,
                    // or any other RequestParams type, is serialized to bytes first.
                    if (!encrypted && value is QueryParams) {
                        val postQuery_result: ResponseBody = repository.apiService.postQuery(
                            url = url,
                            data = value
                        )
                        value_ = postQuery_result
                    } else {
                        val bytes: ByteArray = repository.serialize(data = value)
                        val data: ByteArray
                        // For example, getRoomUserInfo uses ENCRYPTED mode, so its serialized
                        // query is encrypted before being sent.
                        if (encrypted) {
                            data = repository.encrypt(bytes = bytes)
                        } else {
                            data = bytes
                        }
                        val requestVersion: Int? = version
                        // With no version, the repository's method for this url decides the verb;
                        // any method other than POST goes out as PUT.
                        if (requestVersion == null) {
                            val method: Method = repository.getMethod(url = url)
                            if (method == Method.POST) {
                                val postBody_result: ResponseBody = repository.apiService.postBody(
                                    url = url,
                                    data = data
                                )
                                value_ = postBody_result
                            } else {
                                val putBody_result: ResponseBody = repository.apiService.putBody(
                                    url = url,
                                    data = data
                                )
                                value_ = putBody_result
                            }
                        } else {
                            // A null streamDecrypt counts as false.
                            val postBodyVersioned_result: ResponseBody =
                                repository.apiService.postBodyVersioned(
                                    url = url,
                                    data = data,
                                    version = requestVersion,
                                    streamDecrypt == true
                                )
                            value_ = postBodyVersioned_result
                        }
                    }
                    collector.emit(value_)
                }
            })
        }


    }

    /**
     * 歌房用户基础信息
     */
    data class RemoteRoomUserInfo(
        @SerializedName("a") override val uid: Long = 0,
        @SerializedName("b") override val userName: String = "",
        @SerializedName("c") override val userAvatar: String = "",
        @SerializedName("d") override val userLevel: Int = 1,
        @SerializedName("e") override val stageBgAnimId: Int = 0,
        @SerializedName("q") override val hostMicStageBgAnimId: Int = 0,
        @SerializedName("f") override val decorData: String? = null,
        @SerializedName("g") override val decorType: Int? = null,
        @SerializedName("h") override val carId: String? = null,
        @SerializedName("i") override val carUrl: String? = null,
        @SerializedName("j") val platform: Int? = null,// 来源平台
        @SerializedName("k") val version: String? = null,// 版本号
        @SerializedName("l") val cacheVersion: Int = 0,
    ) : CachedModel(), TrackInfo {
        /**
         * These three values are fixed here rather than read from the reply, so RoomUser always
         * gets null car name, null driving car id and gender 0 from this model.
         */
        override val carName: String? get() = null
        override val drivingCarId: String? get() = null
        override val userGender: Int get() = 0

        /**
         * Arguments are positional, so their order must match the RoomUser constructor exactly;
         * reordering either side silently swaps fields of the same type.
         */
        fun toRoomUserInfo(): RoomUser {
            return RoomUser(
                uid,
                userName,
                userAvatar,
                userGender,
                userLevel,
                platform,
                version,
                decor,
                decorType,
                decorData,
                carUrl,
                carName,
                carId,
                drivingCarId,
                stageBgAnimId,
                hostMicStageBgAnimId,
            )
        }
    }

    /**
     * Sent encrypted because ENCRYPTED mode also sets the default isEncrypted to true.
     */
    suspend fun checkBeginSingSong(roomId: Int, userId: Long): Result<BaseModel> {
        val url = UrlConfig.getOptimisedUrl(HeroUrlEnum.CHECK_BEGIN_SING_SONG)
        val params = buildQuery {
            put("userId", userId)
            put("roomId", roomId)
        }
        return request(params, url, RequestMode.ENCRYPTED)
    }

    /**
     * 获取歌房用户基础信息
     * @param roomId 歌房号
     * @param userId 用户ID
     */
    suspend fun getRoomUserInfo(roomId: Int, userId: Long): Result<RemoteRoomUserInfo> {
        // The reply is parsed into RemoteRoomUserInfo; fields missing from it keep the constructor
        // defaults, for example userLevel 1.
        val url = UrlConfig.getOptimisedUrl(HeroUrlEnum.GET_KTV_ROOM_USER_BASE_INFO)
        val params = buildQuery {
            put("userId", userId)
            put("roomId", roomId)
        }
        return request(params, url, RequestMode.ENCRYPTED)
    }

    /**
     * 获取语音连接参数
     */
    suspend fun getSpeechParams(
        engine: Int,
        language: Int = 1,
        uuid: String?,
    ): Result<SocketConfig> {
        // Parsed as SpeechParamsInfo and returned as its SocketConfig interface. AUTO mode leaves
        // isEncrypted false, so the parameters are not encrypted before sending.
        return request<SpeechParamsInfo>(
            url = UrlConfig.getOptimisedUrl(HeroUrlEnum.GET_SPEECH_PARAMS),
            params = buildQuery {
                put("engine", engine)
                put("language", language)
                // The uuid key is left out entirely when uuid is null.
                uuid?.let { put("uuid", it) }
            },
            mode = RequestMode.AUTO,
        )
    }

    /**
     * 通用提交数据
     */
    suspend fun postQuery(
        url: String?,
        query: RequestParams?,
        encryptParam: Boolean
    ): Result<ResponseBody> {
        // Because T is ResponseBody, the raw reply comes back unparsed and still open, and the
        // caller must close it. Encryption follows encryptParam, not the UNENCRYPTED mode.
        return request(
            params = query,
            url = url,
            mode = RequestMode.UNENCRYPTED,
            isEncrypted = encryptParam
        )
    }

    /**
     * 语音唱歌结束
     */
    suspend fun sendSpeechEnd(
        engine: Int,
        language: Int = 1,
        usage: Long,
        code: Int,
        wc: String?,
        roomId: Int,
        iid: Long
    ): Result<BaseModel> {
        val url = UrlConfig.getOptimisedUrl(HeroUrlEnum.SEND_SPEECH_END)
        val state = buildQuery {
            put("engine", engine)
            put("language", language)
            put("usage", usage)
            put("code", code)
            // wc is only sent when non-null; every other key is always present.
            wc?.let { put("wc", it) }
            put("roomId", roomId)
            put("iid", iid)
        }
        // AUTO mode, so the parameters go out unencrypted through the same request path as
        // getSpeechParams.
        return request(state, url, RequestMode.AUTO)
    }

    /**
     * 语音连接参数
     */
    data class SpeechParamsInfo(
        @SerializedName("a") val ws: String = "",// 连接地址
        @SerializedName("b0") override val start: JsonElement? = null,// 开始指令
        @SerializedName("b1") val cancel: JsonElement? = null,// 取消指令
        @SerializedName("wc") val wc: String = "",
    ) : CachedModel(), SocketConfig {
        /**
         * The socket url is the "a" field, so an empty string results when the reply omits it.
         */
        override fun getUrl(): String = ws

        /**
         * The token comes from the "wc" field and defaults to an empty string.
         */
        override fun getToken(): String = wc
    }
}
