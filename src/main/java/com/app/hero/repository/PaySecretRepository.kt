/*
 * Fetches the pay secret for one user by sending platform, channel id and user id as query
 * parameters, then parses the response body into a PaySecret. The flow emits a single value: the
 * URL becomes a response body, then a parsed model, then the result of postProcess, all run on the
 * IO dispatcher.
 */
package com.app.hero.repository

import com.app.hero.model.CachedModel
import data.HeroRemoteRepository
import data.PaySecret
import http.CachedBody
import app.query.QueryMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import app.network.HeroUrlEnum
import app.network.UrlConfig
import resource.ResourceCloser
import okhttp3.ResponseBody

/**
 * Repository for pay secret endpoint.
 */
open class PaySecretRepository : HeroRemoteRepository() {

    fun fetchPaySecret(userId: String): Flow<PaySecret> {
        val url: String = UrlConfig.getUrl(HeroUrlEnum.GET_PAY_SECRET)
        val params = QueryMap {
            "platform" set HeroRemoteRepository.platform()
            "channel_id" set HeroRemoteRepository.channelId()
            "user_id" set userId
        }
        // Both values are fixed to null, so with params set the request always takes the
        // plain-or-streaming branch and the cached branches are not reached here.
        val cacheTime: Int? = null
        val forceRefresh: Boolean? = null
        val mode = RemoteRepository.RequestMode.UNENCRYPTED
        return flowOf(url)
            .map { requestUrl ->
                if (params != null && cacheTime != null) {
                    api.getCached(requestUrl, params, cacheTime, forceRefresh == true)
                } else if (params != null) {
                    // Streaming endpoints are read through the streaming call, all others through a plain GET
                    val call: suspend (String, Map<String, Any>) -> ResponseBody =
                        if (methodFor(requestUrl) == RemoteRepository.Method.STREAMING) api::streaming else api::get
                    call(requestUrl, params)
                } else if (cacheTime != null) {
                    api.fetchCached(requestUrl, cacheTime, forceRefresh == true)
                } else {
                    api.fetch(requestUrl)
                }
            }
            .map { body ->
                try {
                    // Parsing uses the UNENCRYPTED mode chosen above.
                    val result = parseResponse(body, mode, PaySecret::class.java)
                    // The model is flagged as cached only when it supports the flag and the body
                    // came from the cache.
                    if (result is CachedModel && body is CachedBody) {
                        result.markFromCache(true)
                    }
                    result
                } finally {
                    // The body is released unless the raw response itself is the result
                    if ((PaySecret::class.java as Class<*>) != ResponseBody::class.java) {
                        // Closing in finally releases the body even when parsing throws.
                        ResourceCloser.closeQuietly(body)
                    }
                }
            }
            .map { postProcess(it) }
            .flowOn(Dispatchers.IO)
    }

    /**
     * The numeric id is sent as its decimal string, e.g. 42L becomes "42".
     */
    fun fetchPaySecretForUserId(userId: Long): Flow<PaySecret> =
        fetchPaySecret(userId.toString())
}
