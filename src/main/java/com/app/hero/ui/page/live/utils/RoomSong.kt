/*
 * RoomSong is one song entry in a live room's queue, mapped to and from JSON by Gson and exposed
 * through the LiveSong interface. An entry is either parsed from a payload or built from a
 * requester (TrackInfo), a song (SongLive) and an optional ImageConfig by the secondary
 * constructor. Several payload fields stay nullable and private, and overridden getters turn them
 * into non-null defaults. Equality and hashing look only at iid, so sets and maps treat entries
 * with the same iid as the same entry.
 */
package com.app.hero.ui.page.live.utils

import app.banner.ImageConfig
import com.app.hero.model.HostRole
import com.app.hero.model.LiveSong
import com.app.hero.model.LiveSongAlbum
import com.app.hero.model.SongLive
import com.app.hero.model.TrackInfo
import com.google.gson.annotations.SerializedName

data class RoomSong constructor(
    @Transient
    override val iid: Long = 0,
    @Transient
    override val uid: Long = 0,

    @SerializedName("song_id")
    override val songId: String = "0",                               //歌曲的ID

    @SerializedName("songName")
    override val songName: String = "",                              //歌曲的名称

    @SerializedName("singer")
    override val songArtist: String = "",                            //歌手

    @SerializedName("liveUserSex")
    override val userGender: Int = 0,                                //性别

    @SerializedName("liveUserName")
    override val userName: String = "",                              //点歌人的名称

    @SerializedName("liveUserIcon")
    override val userAvatar: String = "",                            //点歌人的头像

    @SerializedName("liveUserklv")
    override val userLevel: Int = 1,

    @SerializedName("songLrcType")
    override val lrcType: Int = 4,

    @SerializedName("queueSingType")
    override val micType: HostRole = HostRole.Normal,                //麦位类型

    @SerializedName("songSingType")
    override val singType: LiveSongAlbum = LiveSongAlbum.Normal,     //唱歌类型

    @SerializedName("songTime")
    override val songTime: Float = 0.0F,                             //歌曲的总时长

    @SerializedName("songSourceType")
    override val songType: Int = 0,

    private val timeDifference: Float? = null,
    private val videoIdStr: String? = null,
    private val isBackUpsSong: Int? = null,

    @SerializedName("songTrackType")
    val songChannelType: Int? = null,

    override val fashionShowImageUrl: String? = null,
    override val fashionShowBgUrl: String? = null,
    override val fashionShowBgPlayId: Int? = null,
    override val fashionShowBgIsCoverShow: Boolean? = null,

    @SerializedName("m")
    val songMode: Int? = null,

    val song: String? = null,
    val isLmSong: Int? = null,
    val live: Int? = null,

    override val speechP: String? = null,
    override val isOrgSongOpen: Boolean = false,                    //是否可以切换为原唱
    @SerializedName("openAiQAWebLM")
    val isOpenAiQAWebLM: Boolean = false,                           //是否支持大模型AI回复
    @SerializedName("maxLmCount")
    val maxLmCount: Int = 0,                                        //一首歌中，AI最多回复轮数
    override val questionWebZipUrl: String? = null,                 //问题网页zip包地址
    override val questionWebZipVersion: Int = 0,                    //问题网页zip包版本
    override val specifyTip: String? = null,                        //点歌人自定义提示
    override val recommend: String? = null,                         // 推荐歌曲
    override val showTime: Boolean = true,                          //  是否展示歌曲总时长
    @SerializedName("isAECMode")
    val isAECMode: Int? = null,                                     // 是否开启AEC
    @SerializedName("useRTMP")
    val useRTMP: Int = 0,                                           // 是否开启RTMP
    // The song's media and result as the queue entry carries them.
    val songCover: String? = null,
    val songUrl: String? = null,
    val songPath: String? = null,
    val videoPath: String? = null,
    val scoreLevel: Int? = null,
    val isOriginal: Boolean? = null,
    override val updateTime: Long = 0L,
    @SerializedName("galnoTecUrl")
    override val galnoTecUrl: String = "",
    @SerializedName("galnoTecEnabled")
    override val galnoTecEnabled: Boolean = false,
) : LiveSong {
    // Requester fields come from user, and a null name or avatar becomes an empty string. Song
    // fields come from item. The four fashion fields come from figureShow and are null when
    // figureShow is null, except the cover flag, which is true only for showType 2 and is false
    // when figureShow is null. songMode is fixed at 0, song, isLmSong and live are null, and iid
    // and uid are 0.
    constructor(
        user: TrackInfo,
        item: SongLive,
        figureShow: ImageConfig?
    ) : this(
        iid = 0,
        uid = 0,
        songId = item.songId,
        songName = item.songName,
        songArtist = item.songArtist,
        userGender = user.userGender,
        userName = user.userName ?: "",
        userAvatar = user.userAvatar ?: "",
        userLevel = user.userLevel,
        lrcType = item.lrcType,
        micType = item.micType,
        singType = item.singType,
        songTime = item.songTime,
        songType = item.songType,
        timeDifference = item.timeDifference,
        videoIdStr = item.videoIdStr,
        isBackUpsSong = item.isBackUpsSong,
        songChannelType = item.songChannelType,
        fashionShowImageUrl = figureShow?.imageUrl,
        fashionShowBgUrl = figureShow?.dynamicImgUrl,
        fashionShowBgPlayId = figureShow?.dynamicImgType,
        fashionShowBgIsCoverShow = figureShow?.showType == 2,
        songMode = 0,
        song = null,
        isLmSong = null,
        live = null,
        speechP = item.speechP,
        isOrgSongOpen = item.isOrgSongOpen,
        isOpenAiQAWebLM = item.isOpenAiQAWebLM,
        maxLmCount = item.maxLmCount,
        questionWebZipUrl = item.questionWebZipUrl,
        questionWebZipVersion = item.questionWebZipVersion,
        specifyTip = item.specifyTip,
        recommend = item.recommend,
        showTime = item.showTime,
        isAECMode = item.isAECMode,
        useRTMP = item.useRTMP,
        galnoTecUrl = item.galnoTecUrl,
        galnoTecEnabled = item.galnoTecEnabled
    )

    // Two RoomSong objects with the same iid are equal whatever their other fields hold. For
    // example, two entries built by the secondary constructor both have iid 0 and compare equal.
    // Anything else falls back to the inherited equals.
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other is RoomSong && iid == other.iid) return true
        return super.equals(other)
    }

    /**
     * 目前总是返回 false。
     */
    fun checkSongMode(): Boolean {
        songMode?.toInt()
        return false
    }

    // When the payload has no time difference, the value reads as 0F.
    override val timeDifferenceOrZero: Float
        get() = timeDifference ?: 0F

    // When the payload has no backup-song flag, the value reads as 0.
    override val isBackUpsSongOrZero: Int
        get() = isBackUpsSong ?: 0

    // When the payload has no video id, the value reads as an empty string.
    override val videoIdStrOrEmpty: String
        get() = videoIdStr.orEmpty()

    // The entry needs the inherited validity check and also a non-empty video id. A null
    // videoIdStr reads as an empty string, so such an entry is invalid.
    override val isValid: Boolean get() = super.isValid && videoIdStrOrEmpty.isNotEmpty()

    // These three overrides return the LiveSong interface implementations unchanged.
    override val userId: String get() = super.userId

    override val liveSongTag: Int get() = super.liveSongTag

    override val figureShow: ImageConfig? get() = super.figureShow

    // The hash uses only iid, which matches equals, so equal entries always hash alike.
    override fun hashCode(): Int {
        return iid.hashCode()
    }
}
