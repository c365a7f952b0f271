package com.app.hero.ui.page.live.utils

import api.CachedResponse
import app.query.QueryParams
import app.query.RequestParams
import com.app.hero.model.CachedModel
import com.app.hero.repository.RemoteRepository
import com.app.hero.repository.RemoteRepository.Method
import com.app.hero.repository.RemoteRepository.RequestMode
import http.ApiResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import resource.ResourceCloser

open class LiveRepository()  {



    /**
     * Turns each response into a RemoteRoomUserInfo, one output per upstream response, in upstream
     * order.
     */
    class RemoteQueryFlow(
        private val upstream: Flow<ApiResponse>,
        private val repository: RemoteRepository,
        private val mode: RequestMode
    ) : Flow<RemoteRoomUserInfo> {
        public override suspend fun collect(collector: FlowCollector<RemoteRoomUserInfo>) {
            upstream.collect(object : FlowCollector<ApiResponse> {
                public override suspend fun emit(value: ApiResponse) {
                    val value_ = try {
                        repository.parseResponse(
                            response = value,
                            mode = mode,
                            klass = RemoteRoomUserInfo::class.java
                        ).also { result ->
                            // Models built from a cached response are flagged as such
                            if (result is CachedModel && value is CachedResponse) {
                                // The flag is set only when the model supports it and the response
                                // came from the cache; otherwise it is left as parsed.
                                result.setCached(true)
                            }
                        }
                    } finally {
                        // The response is released unless it is the requested result itself
                        if ((RemoteRoomUserInfo::class.java as Class<*>) != ApiResponse::class.java) {
                            // Runs in finally, so the response is closed even when parsing throws,
                            // and before the emit, so the collector receives only the parsed
                            // model.
                            ResourceCloser.closeQuietly(value)
                        }
                    }
                    collector.emit(value_)
                }
            })
        }


    }

    /**
     * Unlike RemoteQueryFlow, this flow does not close the response after decoding.
     */
    class DecodedFlow(
        private val upstream: Flow<ApiResponse>,
        private val repository: RemoteRepository
    ) : Flow<RemoteRoomUserInfo> {
        public override suspend fun collect(collector: FlowCollector<RemoteRoomUserInfo>) {
            upstream.collect(object : FlowCollector<ApiResponse> {
                public override suspend fun emit(value: ApiResponse) {
                    val value_ = repository.decodeResponse(response = value)
                    collector.emit(value_)
                }
            })
        }


    }

    /**
     * Same parsing and closing rules as RemoteQueryFlow, producing SpeechParamsInfo.
     */
    class RemoteItemFlow(
        private val upstream: Flow<ApiResponse>,
        private val repository: RemoteRepository,
        private val mode: RequestMode
    ) : Flow<SpeechParamsInfo> {
        public override suspend fun collect(collector: FlowCollector<SpeechParamsInfo>) {
            upstream.collect(object : FlowCollector<ApiResponse> {
                public override suspend fun emit(value: ApiResponse) {
                    val value_ = try {
                        repository.parseResponse(
                            response = value,
                            mode = mode,
                            klass = SpeechParamsInfo::class.java
                        ).also { result ->
                            // Models built from a cached response are flagged as such
                            if (result is CachedModel && value is CachedResponse) {
                                result.setCached(true)
                            }
                        }
                    } finally {
                        // The response is released unless it is the requested result itself
                        if ((SpeechParamsInfo::class.java as Class<*>) != ApiResponse::class.java) {
                            // Closed in finally even if parsing fails, and before the emit, so
                            // downstream never holds the raw response.
                            ResourceCloser.closeQuietly(value)
                        }
                    }
                    collector.emit(value_)
                }
            })
        }


    }

    /**
     * Decodes without closing the response, unlike RemoteItemFlow.
     */
    class DecodedItemFlow(
        private val upstream: Flow<ApiResponse>,
        private val repository: RemoteRepository
    ) : Flow<SpeechParamsInfo> {
        public override suspend fun collect(collector: FlowCollector<SpeechParamsInfo>) {
            upstream.collect(object : FlowCollector<ApiResponse> {
                public override suspend fun emit(value: ApiResponse) {
                    val value_ = repository.decodeResponse(response = value)
                    collector.emit(value_)
                }
            })
        }


    }

    /**
     * Fills the request parameters under the fixed keys "a", "b" and "c".
     */
    internal class QueryParamsInitializer(
        private val spinnerExposureType: Int,
        private val jumpType: Int,
        private val mainBody: String
    ) : ((QueryParams) -> Unit) {
        public fun queryParams(params: QueryParams) {
            params.setParam("a", spinnerExposureType)
            params.setParam("b", jumpType)
            params.setParam("c", mainBody)
        }

        /**
         * Lets the initializer be passed wherever a (QueryParams) -> Unit is expected.
         */
        public override operator fun invoke(p0: QueryParams) {
            queryParams(params = p0)
        }
    }

    /**
     * Sends one request per upstream RequestParams and emits each response as it arrives, without
     * waiting for the rest.
     */
    class RequestFlow(
        private val upstream: Flow<RequestParams>,
        private val encrypted: Boolean,
        private val repository: RemoteRepository,
        private val url: String,
        private val version: Int?,
        private val streamDecrypt: Boolean?
    ) : Flow<ApiResponse> {
        public override suspend fun collect(collector: FlowCollector<ApiResponse>) {
            upstream.collect(object : FlowCollector<RequestParams> {
                public override suspend fun emit(value: RequestParams) {
                    val value_: ApiResponse
                    // Only unencrypted QueryParams go out as a query post; encrypted QueryParams
                    // and every other RequestParams type are serialized into a body.
                    if (!encrypted && value is QueryParams) {
                        val postQuery_result: ApiResponse = repository.apiService.postQuery(
                            url = url,
                            data = value
                        )
                        value_ = postQuery_result
                    } else {
                        val bytes: ByteArray = repository.serialize(data = value)
                        val data: ByteArray
                        // Encryption applies to the serialized bytes, so the request body is
                        // always serialized first.
                        if (encrypted) {
                            data = repository.encrypt(bytes = bytes)
                        } else {
                            data = bytes
                        }
                        val requestVersion: Int? = version
                        // With no version, the HTTP method comes from the URL; any method other
                        // than post falls through to put.
                        if (requestVersion == null) {
                            val method: Method = repository.getMethod(url = url)
                            if (method == Method.post()) {
                                val postBody_result: ApiResponse = repository.apiService.postBody(
                                    url = url,
                                    data = data
                                )
                                value_ = postBody_result
                            } else {
                                val putBody_result: ApiResponse = repository.apiService.putBody(
                                    url = url,
                                    data = data
                                )
                                value_ = putBody_result
                            }
                        } else {
                            // Versioned requests always post, whatever the URL's method; a null
                            // streamDecrypt counts as false.
                            val postBodyVersioned_result: ApiResponse =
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
}
