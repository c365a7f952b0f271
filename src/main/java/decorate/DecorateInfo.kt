/*
 * Builds cold flows that read and change a room's decoration data over the app's HTTP API: the
 * signed-in user's figure, stage backgrounds, the backgrounds that can be chosen, and gift
 * previews. Most requests go through BaseRepository's getFlow or postFlow with a QueryMap of
 * parameters. fetchGift instead chains the nested flow classes: RouteFlow turns each emitted URL
 * into a ResponseBody by picking an apiService call, ModelFlow parses that body into Data and
 * closes it, and filterNotNull drops null results. RequestFlow2 is the posting counterpart of
 * RouteFlow, while ConvertingFlow and RemoteFlowMapper pass each upstream value through the
 * repository.
 */
package decorate

import app.query.Cacheable
import app.query.QueryParams
import app.query.RequestParams
import com.app.hero.model.CachedModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import resource.ResourceCloser
import okhttp3.ResponseBody
import com.app.hero.model.BaseModel
import app.gift.GiftMsg
import app.ids.CurrentUser
import app.network.ApiEndpoint
import app.network.HostUrl
import app.network.UrlConfig.getBaseUrl
import app.network.UrlConfig.getUrl
import app.query.QueryMap
import app.query.build
import com.app.hero.ui.page.live.StageInfo
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOf
import source.BaseRepository

class DecorateInfo : BaseRepository() {

    /** The signed-in user's decoration (head dress, stage animation, level icon) in room [roomId]. */
    fun watchUserDecorate(roomId: Int): Flow<UserDecorate> = getFlow<UserDecorate>(
        getUrl(ApiEndpoint.GET_FIGURE_INFO),
        QueryMap {
            put("user_id", CurrentUser.getUserId())
            put("room_id", roomId)
        },
    )

    /** The stage background of the stage animation [stageId]. */
    fun watchStageBg(stageId: Int): Flow<StageInfo> = getFlow<StageInfo>(
        getBaseUrl(HostUrl.URL_HEAD_OKELIVE) + "/api/GetRoomStageBg",
        QueryMap { put("animId", stageId) },
    )

    /** The backgrounds user [uid] may choose for room [roomId], with the prefix their paths join to. */
    fun getDecorateBg(roomId: Int, uid: Long): Flow<RoomDecorateBgList> = getFlow<RoomDecorateBgList>(
        getBaseUrl(HostUrl.URL_HEAD_OKELIVE) + "/api/GetRoomDecorateBg",
        QueryMap {
            put("room_id", roomId)
            put("user_id", uid)
        },
    )

    /** Sets room [roomId]'s background to the item [bgId]; the reply only says whether it worked. */
    fun setDecorateBg(roomId: Int, uid: Long, bgId: Int): Flow<BaseModel> = postFlow<CachedModel>(
        getBaseUrl(HostUrl.URL_HEAD_OKELIVE) + "/api/SetRoomDecorateBg",
        QueryMap {
            put("room_id", roomId)
            put("user_id", uid)
            put("bg_id", bgId)
        },
        true,
    )

    /** The gift [giftId] as the signed-in user would send it in room [roomId]: its head dress and animation values. */
    fun fetchGift(roomId: Int, giftId: Int): Flow<Data> = ModelFlow(
        RouteFlow(
            flowOf(getUrl(ApiEndpoint.GET_USER_GIFT)),
            build {
                // Sets user_id and giftId first, then adds room_id; because these params are
                // non-null and page is null, RouteFlow takes its plain GET or streaming branch.
                UserGiftQuery(CurrentUser.getUserIdLong(), giftId).invoke(this)
                setParam("room_id", roomId)
            },
            null,
            this,
            null,
        ),
        this,
        RemoteRepository.RequestMode.AUTO,
    ).filterNotNull()

    /** A user's gift preview: the head dress it shows and the gift's animation values. */
    data class Data(val headDress: HeadDressDecor? = null, val gift: GiftMsg? = null) : CachedModel()

    /** One room background that can be chosen: path is joined to the list's prefix, alpha dims the preview (0..255). */
    data class DecorateItem(
        val id: Int = 0,
        val url: String? = null,
        val name: String? = null,
        val path: String? = null,
        val alpha: Int = 0,
    ) : BaseModel()

    /**
     * A function value, so the builder block can apply it to whatever QueryParams is being filled,
     * writing exactly two keys.
     */
    class UserGiftQuery(
        private val userId: Long,
        private val giftId: Int
    ) : (QueryParams) -> Unit {
        override fun invoke(queryMap: QueryParams) {
            queryMap.setParam("user_id", userId)
            queryMap.setParam("giftId", giftId)
        }

    }

    /**
     * For each RequestParams from upstream, sends one POST to the fixed url and emits the raw
     * body.
     */
    class RequestFlow2(
        private val flow: Flow<RequestParams>,
        private val encrypt: Boolean,
        private val repository: RemoteRepository,
        private val url: String,
        private val page: Int?,
        private val flag: Boolean?
    ) : Flow<ResponseBody> {
        override suspend fun collect(collector: FlowCollector<ResponseBody>) {
            flow.collect {
                // Only unencrypted QueryParams go out as form fields; any other params, or any
                // encrypted request, are serialized into a body first.
                val response = if (!encrypt && it is QueryParams) {
                    repository.apiService.postForm(url, it)
                } else {
                    var body = repository.serialize(it)
                    if (encrypt) {
                        // Encryption runs on the serialized body, so the order is serialize and
                        // then encrypt.
                        body = repository.encrypt(body)
                    }
                    // A non-null page selects the timed post, and a null flag counts as false;
                    // with no page, the repository's method for the url decides between the
                    // streaming post and a normal post.
                    if (page == null) {
                        val method = repository.methodOf(url)
                        if (method == RemoteRepository.Method.STREAMING_POST) {
                            repository.apiService.streamingPost(url, body)
                        } else {
                            repository.apiService.post(url, body)
                        }
                    } else {
                        repository.apiService.postWithTimeout(url, body, page, flag == true)
                    }
                }
                collector.emit(response)
            }
        }
    }

    /**
     * Turns each URL from upstream into one GET-style request, choosing the apiService call from
     * which of params and page are set.
     */
    class RouteFlow(
        private val flow: Flow<String>,
        private val params: QueryParams?,
        private val page: Int?,
        private val repository: RemoteRepository,
        private val flag: Boolean?
    ) : Flow<ResponseBody> {
        override suspend fun collect(collector: FlowCollector<ResponseBody>) {
            flow.collect {
                // For example, params set with page 2 uses getCached, params alone uses streaming
                // or get by the URL's method, page alone uses fetchCached, and neither uses fetch.
                val response = when {
                    params != null && page != null -> {
                        repository.apiService.getCached(it, params, page, flag == true)
                    }
                    params != null -> {
                        val method = repository.methodOf(it)
                        if (method == RemoteRepository.Method.STREAMING) {
                            repository.apiService.streaming(it, params)
                        } else {
                            repository.apiService.get(it, params)
                        }
                    }
                    page != null -> {
                        repository.apiService.fetchCached(it, page, flag == true)
                    }
                    else -> {
                        repository.apiService.fetch(it)
                    }
                }
                collector.emit(response)
            }
        }
    }

    /**
     * Emits the repository's Data conversion of each untyped upstream value, one for one.
     */
    class ConvertingFlow(
        private val flow: Flow<*>,
        private val repository: RemoteRepository
    ) : Flow<Data> {
        override suspend fun collect(collector: FlowCollector<Data>) {
            flow.collect {
                val result = repository.convert<Data>(it)
                collector.emit(result)
            }
        }
    }

    /**
     * Parses each response body into Data in the given request mode; the result may be null, and
     * fetchGift drops null results with filterNotNull.
     */
    class ModelFlow(
        private val flow: Flow<ResponseBody?>,
        private val repository: RemoteRepository,
        private val mode: RemoteRepository.RequestMode
    ) : Flow<Data?> {
        override suspend fun collect(collector: FlowCollector<Data?>) {
            flow.collect {
                val model = try {
                    // A null body makes checkNotNull throw IllegalStateException, which ends the
                    // collection after the finally block runs.
                    val model = repository.parse(checkNotNull(it), mode, Data::class.java)
                    // The model is marked as cached only when it is a CachedModel and the body
                    // itself is Cacheable.
                    if (model is CachedModel && it is Cacheable) {
                        model.setCached(true)
                    }
                    model
                } finally {
                    // The response is released unless it is itself the requested result
                    if (Data::class.java != ResponseBody::class.java) {
                        ResourceCloser.close(it)
                    }
                }
                // Emission happens after the body is closed, so the parsed model is what leaves
                // this flow, not the stream.
                collector.emit(model)
            }
        }
    }

    // Passes every value of [flow] through the repository before emitting it downstream.
    internal class RemoteFlowMapper(
        private val flow: Flow<BaseModel>,
        private val repository: RemoteRepository
    ) : Flow<BaseModel> {
        override suspend fun collect(collector: FlowCollector<BaseModel>) {
            // Wraps the downstream collector, so each upstream value is passed through toModel in
            // its original order before it is emitted.
            flow.collect(MappingCollector(collector,repository))
        }
        private class MappingCollector(
            private val collector: FlowCollector<BaseModel>,
            private val repository: RemoteRepository
        ) : FlowCollector<BaseModel> {
            override suspend fun emit(value: BaseModel) {
                collector.emit(RemoteRepository.toModel(repository, value))
            }
        }
    }

}
