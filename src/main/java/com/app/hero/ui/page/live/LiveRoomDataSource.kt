/*
 * Builds the live-room network requests and hands them to the inherited getFlow, postFlow,
 * getResult and postResult helpers. Each method pairs an endpoint from the URL config with a
 * QueryMap of parameters and a request mode. Flow methods give the caller a Flow, and suspend
 * methods return a Result or String directly. Most methods return the parsed reply as is.
 * getUserLevelInfo wraps the parsed list in UserLevelInfo, and getPublicIp races two plain-text
 * services. The private models RemoteLevelCfg and RequestJoinMicro read their data from the JSON
 * field "a".
 */
package com.app.hero.ui.page.live

import app.network.HeroUrlEnum
import app.network.UrlConfig.getOptimisedUrl
import app.network.UrlConfig.getUrl
import app.network.HostUrl
import app.network.UrlConfig.getBaseUrl
import app.query.QueryParams
import com.app.hero.model.BaseModel
import com.app.hero.model.CachedModel
import com.app.hero.model.withUrl
import com.app.hero.ui.page.live.LiveInfo as RoomInfo
import com.app.hero.repository.RemoteRepository
import app.download2.AppInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import app.query.ConfigUtils as CacheConfig
import app.query.QueryMap
import source.BaseRepository
import com.google.gson.annotations.SerializedName

//数据
class LiveRoomDataSource : BaseRepository() {

    /**
     * 检查用户关系: a reply whose "a" is not 1 fails the flow.
     * */
    fun checkUserRelation(
        roomId: Int,
        uid: Long,
        iid: Long,
        songId: String,
        songType: Int
    ): Flow<BaseModel> = postFlow<RequestJoinMicro>(
        getUrl(HeroUrlEnum.CHECK_USER_REL_LM),
        QueryMap {
            // The reply is parsed as RequestJoinMicro but exposed as BaseModel, so callers only
            // see the base type while its isSuccess override decides the outcome.
            put("room_id", roomId)
            put("uid", uid)
            put("iid", iid)
            put("song_id", songId)
            put("song_type", songType)
        },
        true,
        RemoteRepository.RequestMode.ENCRYPTED
    )

    /**
     * 进入房间, 通过flow 返回实例
     * */
    fun enterRoom(
        userId: String,
        roomId: Int
    ): Flow<EnterRoomResult> = getFlow<EnterRoomResult>(
        getOptimisedUrl(HeroUrlEnum.ENTER_ROOM),
        QueryMap {
            // uid is sent as a String here, whereas checkUserRelation sends it as a Long.
            put("uid", userId)
            put("roomId", roomId)
        },
        mode = RemoteRepository.RequestMode.UNENCRYPTED
    )

    /**
     * The blacklist arrives as one string field, which stays empty when the reply omits it.
     */
    data class BlackUserIdList(
        val blackUser: String = "",
    ) : CachedModel()

    /**
     * 获取黑名单
     * */
    fun getBlacklist(userId: String): Flow<BlackUserIdList> = getFlow<BlackUserIdList>(
        getUrl(HeroUrlEnum.GET_CURRENT_USER_BLACKLIST),
        QueryMap {
            put("user_id", userId)
        },
        mode = RemoteRepository.RequestMode.AUTO
    )

    /** 获取ip */
    suspend fun getPublicIp(): String {
        // Both services are queried, and a failure from one does not stop the other.
        val iph = arrayOf("http://checkip.amazonaws.com", "https://ipinfo.io/ip")
        // merge collects both flows at once, and firstOrNull keeps the first non-empty reply in
        // arrival order, then stops collecting. If both fail or return only whitespace, the result
        // is "".
        return iph.map {
            getFlow<String>(it, mode = RemoteRepository.RequestMode.UNENCRYPTED)
                .map { ip -> ip.trim() }
                .catch { _ ->
                    emit("")
                }
        }.merge().firstOrNull { it.isNotEmpty() } ?: ""
    }

    /**
     * 进入房间广告位
     * */
    fun getRoomAdPoint(
        roomId: Int,
        userId: String
    ): Flow<RoomAdPointInfo> = postFlow<RoomAdPointInfo>(
        getOptimisedUrl(HeroUrlEnum.KTV_ROOM_AD_POINT),
        QueryMap {
            put("room_id", roomId)
            put("user_id", userId)
        },
        true,
        RemoteRepository.RequestMode.ENCRYPTED
    )

    /**
     * 获取房间信息
     * */
    suspend fun getRoomInfo(
        roomId: Int,
        userId: String?
    ): Result<RoomInfo> {
        // The URL is held in a local so the same value goes to getResult and to withUrl on the
        // result.
        val url = getOptimisedUrl(HeroUrlEnum.GET_ROOM_INFO)
        return getResult<RoomInfo>(
            url,
            QueryMap {
                put("user_id", userId)
                // roomId 为 -1 时请求私密房间
                if (-1 == roomId) {
                    // A private-room request sends isPrivate=1 and no room_id. Any other roomId,
                    // including 0, is sent as room_id.
                    put("isPrivate", 1)
                } else {
                    put("room_id", roomId)
                }
                val appInfo = AppInfo
                // version and platform come from the AppInfo object, and inType is always 0.
                put("version", appInfo.version)
                put("platform", appInfo.platform)
                put("inType", 0)
            },
            mode = RemoteRepository.RequestMode.AUTO
        ).withUrl(url)
    }

    /**
     * The level list is read from field "a" and defaults to empty, so a reply without it gives
     * UserLevelInfo over an empty list.
     */
    private data class RemoteLevelCfg(
        @SerializedName("a")
        val list: List<LevelCfg> = emptyList(),
    ) : BaseModel()

    /**
     * 获取用户等级信息
     * */
    fun getUserLevelInfo(
        userId: String,
        forceNetwork: Boolean
    ): Flow<UserLevelInfo> = getFlow<RemoteLevelCfg>(
        getOptimisedUrl(HeroUrlEnum.GET_USER_LEVEL_INFO),
        QueryMap {
            put("user_id", userId)
        },
        cacheTime = CacheConfig.cacheTime(),
        forceNetwork = forceNetwork,
        mode = RemoteRepository.RequestMode.UNENCRYPTED
    ).map {
        // Only the list is passed on, and the rest of the BaseModel reply is dropped.
        UserLevelInfo(it.list)
    }

    /**
     * The field "a" overrides code and defaults to 0, so a missing "a" counts as failure.
     */
    private data class RequestJoinMicro(
        @SerializedName("a")
        override val code: Int = 0,
    ) : BaseModel() {
        /**
         * Only a code of exactly 1 succeeds. For example, 1 passes, while 0 or 2 fail.
         */
        override fun isSuccess(): Boolean = 1 == code
    }

    /** 同意直播间内容. */
    fun acceptLiveAgreement(
        userId: String,
        version: String?,
    ): Flow<BaseModel> = getFlow<BaseModel>(
        getUrl(HeroUrlEnum.ACCEPT_LIVE_AGREEMENT),
        QueryMap {
            put("user_id", userId)
            // version is nullable and is passed to QueryMap unchanged.
            put("agree_version", version)
        },
        mode = RemoteRepository.RequestMode.UNENCRYPTED
    )

    /**
     * 舞台背景: the stage background that [params] name (the room and the stage animation id).
     */
    fun stageFlow(params: QueryParams): Flow<RoomStageBg?> = getFlow<RoomStageBg>(
        getBaseUrl(HostUrl.URL_HEAD_OKELIVE) + "/api/GetRoomStageBg",
        params,
        mode = RemoteRepository.RequestMode.AUTO
    )

    /**
     * 用户进入直播保存用户最近访问过的直播间.
     * @param userId The User ID
     * @param roomId The Room ID
     */
    suspend fun saveRoomEnterHistory(
        userId: String?,
        roomId: Int
    ): Result<BaseModel> = postResult<BaseModel>(
        getOptimisedUrl(HeroUrlEnum.SAVE_ROOM_ENTER_HISTORY),
        QueryMap {
            put("user_id", userId)
            // Unlike the flow methods, this call suspends and reports failure through the returned
            // Result.
            put("room_id", roomId)
        },
        false,
        RemoteRepository.RequestMode.UNENCRYPTED
    )
}
