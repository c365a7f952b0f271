/*
 * Fetches one room member as a cold Flow in three chained stages: sending the request, parsing the
 * reply into LiveMember, and mapping it. The query sends the logged-in id, the member's user id
 * and the room id. Every stage runs on Dispatchers.IO, and each member emitted is stamped with the
 * requested user id in the collector's context.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.CachedModel
import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import app.query.Cacheable
import app.query.ConfigUtils
import app.query.QueryMap
import app.network.HeroUrlEnum
import app.network.UrlConfig
import resource.ResourceCloser

class MainController : RemoteRepository() {

    /**
     * 获取房间成员信息
     * @param roomId 房间ID
     */
    fun fetchRoomMembers(roomId: Int, loginId: String, userId: String,
                        forceNetwork: Boolean?): Flow<LiveMember> {
        val url = UrlConfig.getOptimisedUrl(HeroUrlEnum.GET_ROOM_MEMBER_INFO)
        val params = QueryMap {
            setParam("cur_user_id", loginId)
            setParam("user_id", userId)
            setParam("room_id", roomId)
        }
        val cacheTime = ConfigUtils.cacheTime(30L)
        // Used only by parse below.
        val requestMode = RemoteRepository.RequestMode.UNENCRYPTED

        // flowOf(url) yields the single URL, so each collection makes exactly one request and
        // emits one response.
        val responseFlow = flow {
            flowOf(url).collect { resolvedUrl ->
                val response = when {
                    // Cases are tried in order: cached GET with params, then streaming or plain
                    // GET with params, then cached fetch, then plain fetch; forceNetwork == true
                    // turns a null flag into false.
                    params != null && cacheTime != null ->
                        apiService.getCached(
                            resolvedUrl,
                            params,
                            cacheTime,
                            forceNetwork == true
                        )
                    params != null ->
                        if (methodOf(resolvedUrl) == RemoteRepository.Method.STREAMING) {
                            apiService.streaming(resolvedUrl, params)
                        } else {
                            apiService.get(resolvedUrl, params)
                        }
                    cacheTime != null ->
                        apiService.fetchCached(
                            resolvedUrl, cacheTime,
                            forceNetwork == true
                        )
                    else -> apiService.fetch(resolvedUrl)
                }
                emit(response)
            }
        }

        val parsedFlow = flow {
            responseFlow.collect { response ->
                val parsed = try {
                    val mapped = parse(response, requestMode, LiveMember::class.java)
                    // Only a CachedModel built from a Cacheable response is flagged as coming from
                    // cache.
                    if (mapped is CachedModel && response is Cacheable) {
                        (mapped as CachedModel).setFromCache(true)
                    }
                    mapped
                } finally {
                    // LiveMember is never ResponseBody, so the response is always handed to
                    // ResourceCloser once parsing ends, even when parse throws.
                    if (LiveMember::class.java != ResponseBody::class.java) {
                        ResourceCloser.close(response)
                    }
                }
                // A parse failure escapes the flow after that close, so nothing is emitted for it.
                emit(parsed)
            }
        }

        val mappedFlow = flow {
            parsedFlow.collect { item ->
                emit(mapResponse(item))
            }
        }
        // flowOn moves the request, parsing and mapping onto Dispatchers.IO; the onEach below stays in
        // the collector's context.
        return mappedFlow
            .flowOn(Dispatchers.IO)
            .onEach { it.setUserId(userId) }

    }

    // The member reply needs no mapping after parsing: the parsed member is the result.
    private fun mapResponse(member: LiveMember): LiveMember = member
}
