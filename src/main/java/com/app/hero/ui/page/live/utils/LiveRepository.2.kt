package com.app.hero.ui.page.live.utils

import app.network.HeroUrlEnum
import app.network.UrlConfig
import app.query.RequestParams
import app.query.buildQuery
import com.app.hero.model.BaseModel
import com.app.hero.model.TrackInfo
import com.google.gson.j_2
import http.ApiResponse
import json.JsonField
import music.BaseRepository
import speech.SocketConfig

/**
 * Each call resolves its endpoint through UrlConfig.getOptimisedUrl and returns the parsed body
 * wrapped in a Result.
 */
internal class LiveRepository : BaseRepository() {

    /**
     * 歌房用户基础信息
     */
    internal data class RemoteRoomUserInfo(
        @JsonField("a") override val uid: Long = 0,
        @JsonField("b") override val userName: String = "",
        @JsonField("c") override val userAvatar: String = "",
        @JsonField("d") override val userLevel: Int = 1,
        @JsonField("e") override val stageBgAnimId: Int = 0,
        @JsonField("q") override val hostMicStageBgAnimId: Int = 0,
        @JsonField("f") override val decorData: String? = null,
        @JsonField("g") override val decorType: Int? = null,
        @JsonField("h") override val carId: String? = null,
        @JsonField("i") override val carUrl: String? = null,
        @JsonField("j") val platform: Int? = null,// 来源平台
        @JsonField("k") val version: String? = null,// 版本号
        @JsonField("l") val cacheVersion: Int = 0,
    ) : BaseModel(), TrackInfo {
        /**
         * These three have no JSON field, so every instance reports null or zero for them, and
         * toRoomUserInfo passes those values on.
         */
        override val carName: String? get() = null
        override val drivingCarId: String? get() = null
        override val userGender: Int get() = 0

        /**
         * The arguments are positional, so their order must match the RoomUser constructor
         * exactly, including the same-typed adjacent nullable strings.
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
        // The private SpeechParamsInfo is parsed here and returned as SocketConfig, so callers see
        // only the interface members and not cancel.
        return request<SpeechParamsInfo>(
            url = UrlConfig.getOptimisedUrl(HeroUrlEnum.GET_SPEECH_PARAMS),
            params = buildQuery {
                put("engine", engine)
                put("language", language)
                put("uuid", uuid)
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
    ): Result<ApiResponse> {
        // The request mode stays fixed; only the caller's flag decides whether the parameters are
        // encrypted.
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
        // Language defaults to 1 when the caller omits it, matching getSpeechParams.
        val state = buildQuery {
            put("engine", engine)
            put("language", language)
            put("usage", usage)
            put("code", code)
            put("wc", wc)
            put("roomId", roomId)
            put("iid", iid)
        }
        return request(state, url, RequestMode.AUTO)
    }

    /**
     * 语音连接参数
     */
    private data class SpeechParamsInfo(
        @JsonField("a") override val ws: String = "",// 连接地址
        @JsonField("b0") override val start: j_2? = null,// 开始指令
        @JsonField("b1") val cancel: j_2? = null,// 取消指令
        @JsonField("wc") override val wc: String = "",
    ) : BaseModel(), SocketConfig
}
