/*
 * Converts live-room models to and from the bean types the rest of the app uses, and builds local
 * storage paths for downloaded room assets. Most mappers are extension functions declared inside
 * this object, so Kotlin callers need the object in scope (through with or run), and Java callers
 * go through the instance field. Each mapper creates a new target object and copies fields one at
 * a time, putting defaults in place of nulls. toSongBean uses toQueueSongItem, and toStageMessage
 * uses two private resource lookups. LiveInfo and RoomEntity convert both ways, so a room record
 * can be cached and merged back later.
 */
package com.app.hero.ui.page.live

import app.bgmusic.LiveResourceManager
import bgmusic.StageConfig
import com.app.hero.model.CarUnit
import com.app.hero.model.FirCar
import com.app.hero.model.GsonProvider
import com.app.hero.model.ImageSet
import com.app.hero.model.LiveSong
import com.app.hero.model.ParticleCar
import com.app.hero.ui.page.live.song.SongAIQA
import com.app.hero.ui.page.live.utils.LiveExtraMessage
import com.app.hero.ui.page.live.utils.LiveMessage
import com.app.hero.ui.page.live.utils.RoomSong
import com.app.hero.ui.page.live.utils.StageEffect
import coroutine.boolToInt
import db.RoomEntity
import gift.GiftData
import app.gift2.FriendInfo
import app.gift2.GiftMessage
import gift2.LiveItem
import app.gift2.RoomInfo
import app.gift2.SongInfo
import app.gift2.UserInfo
import app.ids.CurrentUser
import play.PlayItem
import player.GiftInfo
import session.CarAnimation
import model.Song
import app.chorus.download.UserSession
import util.StoragePaths
import app.util.StorageUtil
import app.util.DataCache
import kotlin.math.roundToInt

// ═══════════════════════════════════════════════════════════════════════════════
// Live Room Mapper — 直播间相关映射扩展
// ═══════════════════════════════════════════════════════════════════════════════

object LiveRoomMapper {
    /** The mapper itself, for Java callers (LiveRoomMapper.instance). */
    @JvmField
    val instance: LiveRoomMapper = this

    /// 用本地缓存的房间记录覆盖房间 id、名称、图标和背景
    fun LiveInfo.mergeRoomEntity(entity: RoomEntity): LiveInfo {
        // The decoration changes only when the entity has a background. Its other fields are kept,
        // or a new RoomDecorate is created. With no bg, decorate is null and the copy below clears
        // any existing roomDecorate.
        val decorate = entity.bg?.let {
            // A missing alpha is stored as 0.
            val bg = RoomDecorateBg(it, entity.alpha ?: 0)
            roomDecorate?.copy(roomBg = bg) ?: RoomDecorate(bg)
        }
        // The cached name and icon are set to the same values as the live name and icon.
        return copy(
            roomId = entity.roomId,
            roomName = entity.roomName,
            roomIcon = entity.roomIcon,
            cachedRoomName = entity.roomName,
            cachedRoomIcon = entity.roomIcon,
            roomDecorate = decorate,
        )
    }

    /**
     * Fills a new RoomInfo one field at a time. Enum fields are written as their value, and
     * several boolean flags are written as 1 or 0.
     */
    fun LiveInfo.toRoomDetail(): RoomInfo {
        val item = RoomInfo()
        item.roomId = roomId.toString()
        item.roomName = roomName
        item.roomIcon = roomIcon
        item.announcement = announcement
        item.roomType = roomType.value
        item.familyId = familyId
        item.displayRoomName = roomName
        item.displayRoomIcon = roomIcon
        item.familyIdentity = familyIdentity

        /// 房间管理员信息
        val managerList = ArrayList<UserInfo>()
        // A null adminLevel becomes 0. The managers list is always set, and it is empty when the
        // room has no managers.
        managers.forEach {
            val user = UserInfo()
            user.setUserId(it.userId)
            user.setUserName(it.userName)
            user.setUserAvatar(it.userAvatar)
            user.setUserIdentity(it.userIdentity)
            user.adminLevel = it.adminLevel ?: 0
            managerList.add(user)
        }
        item.managers = managerList

        /// 房主信息
        item.creatorUserId = creatorUserId
        item.creatorUserName = creatorUserName

        item.shareTip = shareTip
        // The share template has its placeholders filled. For example, "Join $room_name$
        // ($room_id$)" with name Foo and id 12 becomes "Join Foo (12)". A null template stays
        // null.
        item.shareRoomContent = shareRoomContent?.replace("\$room_name\$", roomName)
            ?.replace("\$room_id\$", roomId.toString())
        item.isYtSingEnabled = isYtSingEnabled
        item.isMEnabled = isMEnabled
        item.addSongAuth = addSongAuth.value
        item.isSetServer = isSetServer
        item.serverType = serverType.value
        item.isLockOne = isLockOne
        item.roomPassword = roomPassword

        /// 荣誉等级
        item.isHonor = isHonor
        /// 最大选歌次数
        item.addSongLen = addSongLen.roundToInt()
        item.giftAnimSwitch = if (aniSwitch.isGiftSwitchOff) 1 else 0 // 礼物动画开关, 0 开启 1 关闭
        item.carAnimSwitch = if (aniSwitch.isCarSwitchOff) 1 else 0 // 座驾动画开关, 0 开启 1 关闭
        item.userName = userName
        // the user's own name, as LiveManager.findUser reads it
        item.nickName = userName
        // The logged-in id is read from CurrentUser when this runs, not from LiveInfo.
        item.loginUserId = CurrentUser.getUserId()

        item.isHostMicEnabled = isHostMicEnabled

        /// 是否上传抢单数据
        item.uploadHonourUser = if (isUploadHonourUser) 1 else 0

        item.giftMsg = giftMsg

        item.msgRightCode = msgRightCode

        // The trip code is copied only when it is non-null and non-empty. Otherwise the field
        // keeps whatever value RoomInfo() starts with.
        msgRightCodeTrip?.takeIf {
            it.isNotEmpty()
        }?.let {
            item.msgRightCodeTrip = msgRightCodeTrip
        }

        item.youtubeSingAlert = youtubeSingAlert

        item.isUtlOne = isUtlOne

        item.effectFileUrl = effectFileUrl
        /// 默认为 -1
        item.effectFileVersion = effectFileVersion ?: -1

        item.canSupportChorus = canSupportChorus

        /// 封禁功能开关
        item.disableState = boolToInt(isDisabled)

        /// 当前房间等级
        item.curRoomLevel = curRoomLevel

        // superPublicGuidePlay is true only for 1, and masterOpenPush is true only for 2. Any
        // other number gives false.
        item.superPublicGuidePlay = superPublicGuidePlay == 1
        item.masterOpenPush = masterOpenPush == 2

        /// 歌词加载超时时间
        item.ktvSingTimeout = ktvSingTimeout

        item.isFwlEnabled = isFwlEnabled
        item.isFwsEnabled = isFwsEnabled
        item.isFwrEnabled = isFwrEnabled

        return item
    }

    /**
     * Copies the fields every LiveSong has. The full queue item is attached only when the song is
     * a RoomSong.
     */
    fun LiveSong.toSongBean(): FriendInfo {
        val model = FriendInfo()
        model.setUpdateTime(updateTime)
        model.setSongId(songId)
        model.setSongSourceType(songSourceType)
        model.setSongLrcType(songLrcType)
        model.setUserId(userId)

        if (this is RoomSong) {
            model.queueSong = toQueueSongItem()
        }
        return model
    }

    /**
     * Does the reverse of mergeRoomEntity. bg and alpha are both null when the room has no
     * decoration background.
     */
    fun LiveInfo.toRoomEntity(): RoomEntity {
        return RoomEntity(
            roomId,
            roomName,
            roomIcon,
            bg = roomDecorate?.roomBg?.url,
            alpha = roomDecorate?.roomBg?.alpha
        )
    }

    /**
     * The user name and icon in the positional arguments belong to the user currently held by
     * UserSession, looked up by its current id. Empty strings, null and 0 fill the slots that have
     * no SongAIQA data.
     */
    fun SongAIQA.toAiqaSong(): SongInfo {
        val userId = UserSession.getInstance().currentUserId
        val item = SongInfo(
            songId,
            songName,
            "",
            UserSession.getInstance().getUserName(userId),
            UserSession.getInstance().getUserIcon(userId),
            songType,
            lrcType,
            null,
            0,
            songIcon,
            songArtist,
            "",
        )

        item.questionWebZipUrl = questionWebZipUrl
        item.questionWebZipVersion = questionWebZipVersion
        item.recommend = recommend
        // A song time that is null or not numeric becomes 0.0. For example, "3.5" becomes 3.5 and
        // "abc" becomes 0.0.
        item.songTime = songTime?.toDoubleOrNull() ?: 0.0
        item.queueSingType = SongInfo.QueueSingType.QueueSingType_AIQA.value
        item.showTime = showTime

        return item
    }

    /**
     * Copies a queued room song into SongInfo. Nullable scalar fields fall back to 0 or false.
     */
    fun RoomSong.toQueueSongItem(): SongInfo {
        val item = SongInfo()
        item.setSongId(songId)
        item.setSongName(songName)
        item.singer = songArtist
        item.setSongSourceType(songSourceType)
        item.setLiveUserName(userName)
        item.setLiveUserIcon(userAvatar)
        item.songCover = songCover
        item.songUrl = songUrl
        item.scoreLevel = scoreLevel ?: 0
        item.isOriginal = isOriginal ?: false
        // Lyric type 5 is written as 2. Every other lyric type passes through unchanged.
        item.setSongLrcType(if (songLrcType == 5) 2 else songLrcType)
        item.queueSingType = micType.value
        item.setSongPath(songPath)
        item.setLiveUserKlv(userLevel)
        item.setSongSingType(singType.value)
        item.songTime = songTime.toDouble()
        item.lmSong = isLmSong ?: 0
        item.videoIdStr = videoIdStrOrEmpty
        item.videoPath = videoPath
        item.backUpsSong = isBackUpsSongOrZero
        // When no channel type is given, the stereo track type is used.
        item.songTrackType = songChannelType ?: SongInfo.SongItemTrackType.SONGITEM_TRACK_TYPE_Stereo.value
        item.liveStatus = live ?: 0
        item.roomMode = songMode ?: 0
        item.speechParams = speechP
        item.orgSongOpen = isOrgSongOpen
        item.setLiveUserId(userId)
        item.setUpdateTime(updateTime)

        item.questionWebZipUrl = questionWebZipUrl
        item.questionWebZipVersion = questionWebZipVersion
        item.recommend = recommend
        item.specifyTip = specifyTip
        item.showTime = showTime

        return item
    }

    /**
     * Values travel in GiftMessage slots by position, not by name; for example, userName goes in
     * giftUrl. toRoomMessageWithExtra reads the gift's own fields instead.
     */
    fun LiveMessage.toRoomMessage(): GiftMessage {
        // Null numeric fields become 0. A null fansCount leaves the gift id null.
        val msg = GiftMessage()
        msg.setGiftId(fansCount?.toString())
        // A missing wealthLevel is written as "1", the same default used for a gift count.
        msg.setGiftCount(wealthLevel?.toString() ?: "1")
        msg.setGiftTime(followCount.toString())
        msg.setGiftAnimType(age ?: 0)
        msg.setGiftAnimId(giftCount ?: 0)
        msg.setGiftAnimDataUrl(country)
        msg.setGiftAnimVersion(score ?: 0)
        msg.setGiftUrl(userName)
        msg.imageWidth = level ?: 0
        msg.imageHeight = songCount ?: 0
        msg.giftFrame = userId
        return msg
    }

    /**
     * Unlike toRoomMessage, each value goes into the slot with the matching name. A missing count
     * defaults to "1".
     */
    fun LiveMessage.toRoomMessageWithExtra(): GiftMessage {
        val extra = this
        return GiftMessage().apply {
            setGiftId(extra.giftId?.toString())
            setGiftCount(extra.giftCount?.toString() ?: "1")
            setGiftUrl(extra.giftUrl)
            setGiftName(extra.giftName)
            setSendUserId(extra.sendUserId)
            setSendUserName(extra.sendUserName)
            sendUserHeadUrl = extra.sendUserIcon
            //设置其他消息
            otherMsgContent = extra.otherMsgElement?.let {
                GsonProvider.toJsonObject(it)
            }
        }
    }

    /**
     * 大小舞台动画赋值
     */
    fun StageEffect.toStageMessage(): GiftMessage {
        // The message is tagged with server type 4, and it carries the built stage config as its
        // special effect.
        val msg = GiftMessage()
        msg.serverMsgType = 4
        val config = StageConfig.Builder()
        config.setCount(count ?: 0)
        config.setLevel(level ?: 0)
        // A null ratio becomes 0.0.
        config.setRatio(ratio?.toDouble() ?: 0.0)
        // total and min are looked up as main items, and limit and max as tab items. A null value
        // passes a null item to the builder.
        config.setTotalItem(total?.toLargeCoverSize())
        config.setLimitItem(limit?.toSmallCoverSize())
        config.setMinItem(min?.toLargeCoverSize())
        config.setMaxItem(max?.toSmallCoverSize())
        msg.specialEffect = config
        return msg
    }

    /**
     * 大小舞台动画赋值
     */
    @JvmStatic
    private fun Int.toLargeCoverSize(): LiveResourceManager.ResourceItem? {
        // Looks up the LiveResourceManager main item for this id. The result may be null.
        return LiveResourceManager.getInstance().getMainItem(this)
    }

    /**
     * 大小舞台动画赋值
     */
    @JvmStatic
    private fun Int.toSmallCoverSize(): LiveResourceManager.ResourceItem? {
        // Looks up the LiveResourceManager tab item for this id. The result may be null.
        return LiveResourceManager.getInstance().getTabItem(this)
    }


    /**
     * 车、图片、粒子汽车动画赋值
     */
    fun CarAnimation.toSongPair(): Pair<LiveItem?, PlayItem?> {
        // The effect item is built only when an effect exists. The when without an else forces
        // CarUnit, ParticleCar and FirCar to cover every effect, mapping them to types 2, 1 and 3.
        var item: LiveItem? = null
        effect?.let {
            item = LiveItem()
            item?.setId(it.id)
            item?.setType(
                when (it) {
                    is CarUnit -> 2
                    is ParticleCar -> 1
                    is FirCar -> 3
                }
            )
            when (it) {
                is ImageSet -> {
                    // The images are copied into a new ArrayList. FirCar effects get their ratio
                    // instead, and any other effect gets neither.
                    item?.setItems(ArrayList(it.images))
                }

                is FirCar -> {
                    item?.ratio = it.ratio
                }

                else -> {}
            }
        }

        var playItem: PlayItem? = null
        // A play item exists only when carInfo is set, and its order is always 1. Its title and
        // item come from the effect item, so both are null when there is no effect.
        carInfo?.let {
            playItem = PlayItem()
            playItem?.setCarId(it.carId)
            playItem?.setCarName(it.carName)
            playItem?.setOrder(1)
            playItem?.setStartTime(it.startTime)
            playItem?.setEndTime(it.endTime)
            playItem?.setTitle(item?.title)
            playItem?.setItem(item)
        }
        // Each half of the pair may be null independently of the other.
        return item to playItem
    }

    /**
     * Copies gift fields one-to-one. The numeric id is written as a string.
     */
    fun GiftData.toPlayerInfo(): GiftInfo {
        val result = GiftInfo()
        result.setGiftId(giftId.toString())
        result.giftCount = giftCount
        result.giftUrl = giftUrl
        result.giftName = giftName
        result.sendUserId = sendUserId
        result.sendUserName = sendUserName
        result.receiveUserId = receiveUserId
        return result
    }

    /// 歌曲 → AI 问答歌曲
    fun Song.toSongAIQA(): SongAIQA {
        // The first four values are passed by position. The boolean showTime becomes 1 or 0.
        return SongAIQA(
            songId,
            songName,
            singer,
            icon,
            questionWebZipUrl = questionWebZipUrl,
            questionWebZipVersion = questionWebZipVersion,
            mp3PathOrUrl = mp3PathOrUrl,
            recommend = recommend,
            songTime = songTime,
            specifyTip = specifyTip,
            lrcUrl = lrcUrl,
            showTime = if (showTime) 1 else 0,
        )
    }

    // ── 本地资源路径：url 为空时返回空串 ──

    fun StorageUtil.resourceFilePath(url: String?): String {
        // A null url gives "". Otherwise the result is the path that StorageUtil.getFilePath
        // returns for the url.
        return url?.let { getFilePath(it) } ?: ""
    }

    fun StorageUtil.resourceDir(): String {
        // The resources folder path comes from StoragePaths.
        return getDirPath(StoragePaths.resourcePath())
    }

    /** The folder of downloaded room resources, as [resourceDir] gives it. */
    fun getDefaultResourcePath(cache: DataCache): String = cache.getDirPath(StoragePaths.resourcePath())

    /** The name the room resource at [url] is kept under in [getDefaultResourcePath]. */
    fun resolveUrl(cache: DataCache, url: String?): String = cache.encodeUrlName(url)

    /**
     * Builds the path the same way as resourceFilePath. Only the folder helper below is different.
     */
    fun StorageUtil.carAnimationFilePath(url: String?): String {
        return url?.let { getFilePath(it) } ?: ""
    }

    fun StorageUtil.carAnimationDir(): String {
        // Car animations are kept under the fixed subfolder "/car_animation".
        return getDirPath("/car_animation")
    }

    fun StorageUtil.giftIconFilePath(url: String?): String {
        // A null url gives "". Otherwise the result is the path from getFilePath.
        return url?.let { getFilePath(it) } ?: ""
    }

    fun StorageUtil.giftIconDir(): String {
        // Gift icons are kept under the fixed subfolder "/gift_icon".
        return getDirPath("/gift_icon")
    }

    fun StorageUtil.mediaFilePath(url: String?): String {
        // Uses getMediaFilePath instead of getFilePath. A null url still gives "".
        return url?.let { getMediaFilePath(it) } ?: ""
    }

    fun StorageUtil.mediaDir(): String {
        // The media folder path comes from StoragePaths.
        return getDirPath(StoragePaths.mediaPath())
    }

    fun StorageUtil.titleAnimFilePath(url: String?): String {
        // A null url gives "". Otherwise the result is the path from getFilePath.
        return url?.let { getFilePath(it) } ?: ""
    }

    fun StorageUtil.titleAnimDir(): String {
        // Title animations are kept under the fixed subfolder "/title_anim".
        return getDirPath("/title_anim")
    }
}
