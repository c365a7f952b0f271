/*
 * Defines the events a live room page can receive, with a nested group for the lm actions, and a
 * three-stage chain of flow wrappers. Each wrapper flow collects its upstream through a matching
 * collector that transforms every value and passes it on: a path becomes a network reply, with the
 * api call chosen by which of the query params and limit are set. The reply is then mapped to a
 * SongList and closed, and the list is mapped to a SongResult. Nothing runs until the last flow is
 * collected, and each collect runs the whole chain again from the source.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.CachedModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.query.Cacheable
import app.query.QueryParams
import resource.ResourceCloser
import okhttp3.ResponseBody
import com.app.hero.model.SongItem
import com.app.hero.model.UserInfo
import com.app.hero.ui.page.live.LiveInfo as RoomInfo

/**
 * These flows chain as path String to ResponseBody to SongList to SongResult.
 */
sealed interface LiveEvent {
    object Enter : LiveEvent
    object Refresh : LiveEvent
    data class Reconnect(val roomId: Int) : LiveEvent
    object Resume : LiveEvent
    data class SendMsg(val msg: String) : LiveEvent
    /**
     * A plain class rather than a data class, so two toasts with the same text compare by identity
     * and are distinct events.
     */
    class ShowToast(val text: String) : LiveEvent
    object Leave : LiveEvent
    object Like : LiveEvent
    class ShowSong(val song: SongItem) : LiveEvent
    object Pause : LiveEvent
    object Back : LiveEvent
    /**
     * Holds a lambda; equality is by identity, so each instance is its own event.
     */
    class ShowCallback(val callback: () -> Unit) : LiveEvent
    class LoadUser(val userId: Long) : LiveEvent
    data class LiveInfoUpdated(val info: RoomInfo) : LiveEvent
    data class TagUser(val info: UserInfo) : LiveEvent
    object Start : LiveEvent
    object Close : LiveEvent
    object Retry : LiveEvent
    object Share : LiveEvent
    object Stop : LiveEvent
    /**
     * Nested sealed interface, so a when over LiveEvent can handle every lm event in one branch or
     * match each case exhaustively.
     */
    sealed interface LmEvent : LiveEvent {
        data class LmSwitch(val lmOn:Boolean) : LmEvent
        object LmStart : LmEvent
        object LmCancel : LmEvent
        data class LmAccept(val userId: Long) : LmEvent
        data class LmExit(val userId: Long) : LmEvent
        data class LmMute(val allMute: Boolean, val mute: Boolean) : LmEvent
    }

    /** The server's level list reply: its code, message and one entry per level. */
    data class LiveRoomInfo(
        val list: List<LevelInfo> = emptyList(),
    ) : CachedModel()

    /**
     * First stage: every path from source goes through one RemoteQueryCollector sharing the same
     * params, limit and refresh flag, giving one reply per path in order.
     */
    @Suppress("UNCHECKED_CAST")
    class RemoteQueryFlow(
        private val source: Flow<String>,
        private val queryParams: QueryParams?,
        private val limit: Int?,
        private val repository: RemoteRepository,
        private val refresh: Boolean?
    ) : Flow<ResponseBody> {

        override suspend fun collect(collector: FlowCollector<ResponseBody>) {
            source.collect(RemoteQueryCollector(collector, queryParams, limit, repository, refresh))
        }
    }

    /**
     * Middle stage: each reply is mapped with the given request mode before being passed on.
     */
    @Suppress("UNCHECKED_CAST")
    class RemoteCallFlow(
        private val source: Flow<ResponseBody>,
        private val repository: RemoteRepository,
        private val requestMode: RemoteRepository.RequestMode
    ) : Flow<SongList> {
        override suspend fun collect(collector: FlowCollector<SongList>) {
            source.collect(RemoteCallCollector(collector, repository, requestMode))
        }
    }

    /**
     * Last stage: the SongList from the middle stage is handed to repository.mapItem.
     */
    class RemoteMappedFlow(
        private val source: Flow<SongList>,
        private val repository: RemoteRepository
    ) : Flow<SongResult> {
        override suspend fun collect(collector: FlowCollector<SongResult>) {
            source.collect(RemoteMapCollector(collector, repository))
        }
    }

    @Suppress("UNCHECKED_CAST")
    class RemoteQueryCollector(
        private val collector: FlowCollector<ResponseBody>,
        private val queryParams: QueryParams?,
        private val limit: Int?,
        private val repository: RemoteRepository,
        private val refresh: Boolean?
    ) : FlowCollector<String> {
        override suspend fun emit(value: String) {
            // With both params and limit set, fetchWithParams is used; with only params, streaming
            // or get; with only limit, fetchWithType; with neither, fetch. A null refresh counts
            // as false. Example: params set, limit null, and the path's method STREAMING gives
            // streaming(path, params).
            val response = if (queryParams != null && limit != null) {
                repository.apiService.fetchWithParams(value, queryParams, limit!!, refresh == true)
            } else if (queryParams != null) {
                // The request method of the path decides between the streaming and the plain call
                val method = repository.methodOf(value)
                val call = if (method == RemoteRepository.Method.STREAMING) repository.apiService::streaming
                else repository.apiService::get
                call.invoke(value, queryParams)
            } else if (limit != null) {
                repository.apiService.fetchWithType(value, limit!!, refresh == true)
            } else {
                repository.apiService.fetch(value)
            }
            // emit suspends until downstream has handled this reply, so the next path is not
            // fetched before then.
            collector.emit(response)
        }
    }

    class RemoteCallCollector(
        private val collector: FlowCollector<SongList>,
        private val repository: RemoteRepository,
        private val requestMode: RemoteRepository.RequestMode
    ) : FlowCollector<ResponseBody> {
        override suspend fun emit(response: ResponseBody) {
            val mappedModel = try {
                // apply returns the mapped model itself; it is marked cached only when it is a
                // CachedModel and the reply is Cacheable.
                repository.mapResponse(response, requestMode, SongList::class.java).apply {
                    if (this is CachedModel && response is Cacheable) this.markCached(true)
                }
            } finally {
                // Closing runs in finally, so the response is released even when mapping throws;
                // it is skipped only when the target type is ResponseBody itself.
                if (SongList::class.java != ResponseBody::class.java) {
                    ResourceCloser.closeQuietly(response)
                }
            }
            // The reply is already closed here, so anything that needs its body must read it
            // inside mapResponse.
            collector.emit(mappedModel)
        }
    }

    class RemoteMapCollector<T>(
        private val collector: FlowCollector<SongResult>,
        private val repository: RemoteRepository
    ) : FlowCollector<T> {
        override suspend fun emit(value: T) {
            collector.emit(repository.mapItem(value))
        }
    }

    /**
     * Implements the function type, so an instance can be passed wherever a (QueryParams) -> Unit
     * is expected.
     */
    class QueryParamsInitializer(
        private val roomId: Int,
        private val userId: Long,
        private val iid: Long,
        private val songId: String,
        private val songType: Int,
    ): (QueryParams) -> Unit {
        /**
         * Writes the five fields under fixed key names, in this order, into the given map.
         */
        fun addQueryParams(queryMap: QueryParams) {
            queryMap.setParam("roomId", roomId)
            queryMap.setParam("userId", userId)
            queryMap.setParam("iid", iid)
            queryMap.setParam("songId", songId)
            queryMap.setParam("songType", songType)
        }

        override fun invoke(p1: QueryParams) {
            this.addQueryParams(p1)
        }
    }
}
