/*
 * Bridges LiveManager's API to a live-room controller kept in the companion's static sdk field,
 * shared by every instance and by the static launch. attach stores that controller, the
 * PriorityDao and the ResourceDownloader, registers this object as a listener and starts a
 * collection job. release4 clears those references and tears down players and caches off the main
 * thread. While sdk is null, several overrides fall back to LiveManager's own implementation and
 * the rest return null, false or 0, or do nothing. Private helpers convert between the sdk's song,
 * message and level types and the gift-module types, either field by field or through JSON.
 */
package com.app.hero.ui.page.live.utils

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import audio.VocalVolumeController
import app.gift.burst.GiftBurstPlayer
import app.util.DataCache
import app.util.DrawableCache
import com.app.hero.model.GSON
import com.app.hero.model.HostRole
import com.app.hero.model.LiveSong
import com.app.hero.model.LiveSongAlbum
import com.app.hero.model.SongItem
import com.app.hero.model.SongLive
import com.app.hero.model.toJson
import com.app.hero.model.toJsonObject
import com.app.hero.ui.page.live.LevelInfo
import com.app.hero.ui.page.live.LiveActivity
import com.welrafen.okelive.OkeLiveListener
import app.coroutine.launchRepeatOnLifecycle
import app.chat.data.PriorityDao
import app.download2.ResourceDownloader
import app.gift2.GiftMessage
import gift.LevelIconInfo
import app.gift2.SongInfo
import app.gift2.SongMeta
import app.ids.isSelf
import song.isSelf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import app.live.LiveManager
import model.Song
import app.gift2.SeatInfo
import app.log.AppLog
import app.chorus.download.SystemMessageManager
import timber.log.Timber

class LiveManagerMediator : LiveManager(), LiveListeners.Listener {

    companion object {
        /**
         * Set by attach and cleared by release4. Because it lives in the companion, a second
         * attach replaces the controller for every instance.
         */
        internal var sdk: LiveController? = null

        @JvmStatic
        fun getSdk(): LiveController? = sdk

        @JvmStatic
        fun launch(activity: ComponentActivity) {
            // A LiveActivity always gets the collector. Any other activity gets it only while a
            // controller is attached.
            if (activity !is LiveActivity && sdk == null) return
            activity.launchRepeatOnLifecycle(Lifecycle.State.RESUMED) {
                with(CollectLiveEventsCoroutine(activity)) { invoke() }
            }
        }
    }

    /**
     * When null, getQueueCount returns 0 and toSongQueueItem fills in no artist names.
     */
    private var songDao4: PriorityDao? = null

    /** The room's message socket: the system message channel that LiveManager joins the room on. */
    fun getSocket(): SystemMessageManager = SystemMessageManager.getInstance()

    private var repository: ResourceDownloader? = null

    private val chatPrivate by lazy {
        PrivateChatManager()
    }
    /**
     * With replay = 1, a late collector still receives the last sessions list emitted by handle or
     * resetUserState.
     */
    private val privateChatData = MutableSharedFlow<ArrayList<SongMeta>>(replay = 1)
    val privateChatState = privateChatData.asSharedFlow()


    /**
     * Round-trips the sdk message through its JSON form. When GiftMessage.parse yields null,
     * handle drops the message.
     */
    private fun toInfo(info: LiveMessage): GiftMessage? {
        val json = info.toJson()
        return GiftMessage.parse(json)
    }


    /**
     * Artist names are filled only when an sdk is attached and its live info has
     * isUploadHonourUser set. In that case the dao's ids for song.iid are read on IO while the
     * caller blocks. For example, ids 12 and 40 become the names "12" and "40".
     */
    private fun toSongQueueItem(song: LiveSong): SongInfo {
        val scope = sdk
        val audience = scope?.observeLiveInfo()?.value
        val hasImages = scope != null && audience != null && audience.isUploadHonourUser
        val names = if (!hasImages) emptyList() else runBlocking(Dispatchers.IO) {
            songDao4?.getIds(song.iid)?.map { it.toString() } ?: emptyList()
        }
        val aRoom = SongInfo()
        // This takes the queue entry id (song.iid), not songId.
        aRoom.setUpdateTime(song.iid)
        aRoom.setArtistNames(ArrayList(names))
        aRoom.setSongId(song.songId)
        aRoom.setSongName(song.songName)
        aRoom.setSongSourceType(song.songSourceType)
        aRoom.speechParams = song.speechP
        aRoom.orgSongOpen = song.isOrgSongOpen
        return aRoom
    }

    /**
     * Null string fields become "" and a null songId becomes "0". albumType is always Normal.
     */
    private fun toSongLive(song: SongInfo): SongLive {
        val base = SimpleSongItem(
            song.songId ?: "0",
            song.songName ?: "",
            song.singer ?: "",
            song.songSourceType,
            song.songLrcType,
            song.videoIdStr ?: "",
            song.timeDifference.toFloat(),
            song.backUpsSong,
            song.questionWebZipUrl,
            song.questionWebZipVersion,
            song.recommend,
            showTime = song.showTime
        )
        // A song whose queueSingType equals QueueSingType_Present's value gets HostRole.Compere,
        // one equal to QueueSingType_AIQA's value gets HostRole.AIQA, and any other value gets
        // Normal.
        val type = when (song.queueSingType) {
            SongInfo.QueueSingType.QueueSingType_Present.value -> HostRole.Compere
            SongInfo.QueueSingType.QueueSingType_AIQA.value -> HostRole.AIQA
            else -> HostRole.Normal
        }
        return SongLive(
            baseSong = base,
            albumType = LiveSongAlbum.Normal,
            micType = type,
            songTime = song.songTime.toFloat(),
            songLangType = song.songTrackType,
            speechParams = song.speechParams,
            orgSongOpen = song.orgSongOpen,
            specifyTip = song.specifyTip,
            spareCountH = song.spareCountH,
            openAiQAWebLM = song.openAiQAWebLM,
            extraFlag = song.extraFlag,
            spareCountI = song.spareCountI,
            spareCountJ = song.spareCountJ,
            galnoTecUrl = song.galnoTecUrl ?: "",
            galnoTecEnabled = song.galnoTecEnabled
        )
    }


    private fun toLevelInfo(levelInfo: LevelInfo): LevelIconInfo {
        val info = LevelIconInfo()
        info.top = levelInfo.topUrl
        info.topLeft = levelInfo.topLeftUrl
        info.bottom = levelInfo.bottomUrl
        info.left = levelInfo.leftUrl
        info.right = levelInfo.rightUrl
        info.topRight = levelInfo.topRightUrl
        info.bottomLeft = levelInfo.bottomLeftUrl
        info.bottomRight = levelInfo.bottomRightUrl
        return info
    }


    /**
     * Reports only when the sdk's current song isSelf. With no sdk or no current song, nothing is
     * uploaded.
     */
    override fun reportSongEvent(type: Int) {
        val sdk = sdk ?: return
        val song = sdk.observeCurrentSong()?.value
        if (song != null && song.isSelf()) {
            val id = song.iid
            val artistId = song.userId
            val songName = song.songName
            val singer = song.songArtist
            uploadReport(type, id, artistId, songName, singer)
        }
    }


    /**
     * Call this before the sdk-backed overrides, since most of them check the static sdk. The
     * collect job lives as long as the scope that is passed in.
     */
    fun attach(
        scope: CoroutineScope,
        sdk: LiveController,
        dao: PriorityDao,
        repo: ResourceDownloader
    ) {
        Companion.sdk = sdk
        sdk?.addListener(this)
        this.songDao4 = dao
        this.repository = repo
        scope.launch {
            LaunchCollectJob(sdk, this@LiveManagerMediator)(this)
        }
    }

    /**
     * Copies the live info with only aniSwitch.gift or aniSwitch.car set to visible. Without an
     * sdk nothing changes.
     */
    override fun updateGiftVisible(isGift: Boolean, visible: Int) {
        sdk?.also { scope ->
            val state = scope.observeLiveInfo().value
            scope.updateLiveInfo(if (isGift) state.copy(aniSwitch = state.aniSwitch.copy(gift = visible)) else state.copy(
                aniSwitch = state.aniSwitch.copy(
                    car = visible
                )
            ))
        }
    }

    /**
     * The references are cleared first, so calls made during teardown fall back or do nothing.
     * release3 runs on the calling thread.
     */
    fun release4() {
        songDao4 = null
        sdk?.removeListener(this)
        sdk = null
        repository = null
        release3()
        // GlobalScope keeps this teardown independent of any lifecycle. Players are released on
        // Main before destroy and the cache clears, and any exception is logged under "detach" and
        // swallowed.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                withContext(Dispatchers.Main) {
                    releasePlayers()
                }
                destroy()
                GiftBurstPlayer.instance.release()
                DrawableCache.getInstance().release()
                clearPendingMessages()
                DataCache.instance.clearTempList()
            } catch (e: Exception) {
                Timber.e(e, "detach")
            }
        }
    }


    /**
     * A null or non-numeric id gives false. The result is true only when queryFlag returns exactly
     * false; with no room sdk (null) the users this manager's own engine holds answer. This blocks
     * the caller.
     */
    override fun isUserInQueue(userId: String?): Boolean = when (val id = userId?.toLongOrNull()) {
        null -> false
        else -> runBlocking { QueryFlag(id)(this) }?.not() ?: super.isUserInQueue(userId)
    }


    // Song callbacks report false; message and json callbacks report true.
    override suspend fun handle(callback: LiveListeners.Callback): Boolean {
        // A JSON callback reaches the lottery manager only if it converts to an object. A message
        // is passed to notifyMsg and to the private chat, and the updated sessions are emitted.
        when (callback) {
            is LiveListeners.Callback.JsonCallback -> {
                val json = callback.jsonElement.toJsonObject()
                if (json != null) {
                    lotteryManager.handleLottery(json)
                }
            }

            is LiveListeners.Callback.MessageCallback -> {
                val msg = toInfo(callback.message)
                if (msg != null) {
                    notifyMsg(msg)
                    chatPrivate.addChatMessage(msg)
                    privateChatData.emit(chatPrivate.sessions)
                }
            }

            is LiveListeners.Callback.SongCallback -> {
                // Only songs for which isSelf holds trigger loadSongOnline with the queue entry
                // id.
                val song = callback.liveSong.takeIf { isSelf(it) }
                song?.let { loadSongOnline(it.iid) }
                return false
            }
        }
        return true
    }

    override fun checkAndStart(
        activity: Activity,
        song: Song,
        result: (scueess: Boolean) -> Unit
    ) {
        val repository = repository
        // No repository means attach has not run or release4 has cleared it, so the result is
        // false at once.
        if (activity !is ComponentActivity || repository == null) {
            result.invoke(false)
            return
        }
        // Runs in the activity's lifecycleScope, so the check is cancelled with that activity.
        activity.lifecycleScope.launch {
            SongAiqaCallback(result, song, repository)(this)
        }
    }

    /**
     * Stops the room's recording helper first, then applies the sdk's record volume, if it has
     * one, to VocalVolumeController.
     */
    override fun onRecordIsOpend() {
        roomInfo?.recordHelper?.stopRecording()
        sdk?.getRecordVolume2()
            ?.let { VocalVolumeController.setVolume(it) }
    }

    /**
     * A null or non-numeric id gives null. Otherwise the caller blocks on FetchRoomSong and
     * receives its version field.
     */
    override fun getSongName(userId: String?): String? = when (val id = userId?.toLongOrNull()) {
        null -> null
        else -> runBlocking { FetchRoomSong(id)(this) }
    }?.version

    /**
     * A failed GSON parse is logged and gives null, and the send methods then send nothing.
     */
    private fun parseInfo(info: GiftMessage): LiveMessage? {
        val json = GiftMessage.toJsonString(info)
        return runCatching { GSON.fromJson(json, LiveMessage::class.java) }
            .onFailure { Timber.e(it, "fromJsonSafely") }
            .getOrNull()
    }

    override fun sendMsg(
        info: GiftMessage?
    ) {
        // Without an sdk (the older room page) the message goes out on LiveManager's own engine.
        if (sdk == null) return super.sendMsg(info)
        info?.let(::parseInfo)
            ?.let { msg -> sdk?.sendLiveMsg(msg) }
    }

    /**
     * Unlike sendMsg, this has no LiveManager fallback. Without an sdk nothing is sent. toUsers is
     * spread into the tgtIds varargs.
     */
    override fun sendMsgToUsers(
        info: GiftMessage?,
        toUsers: LongArray
    ) {
        info?.let(::parseInfo)?.let { msg ->
            sdk?.sendLiveMsg(msg, tgtIds = *toUsers)
        }
    }

    /**
     * Sent in MODE_BROADCAST_TOP_SCREEN. Without an sdk nothing is posted.
     */
    override fun postSystemMsg(info: GiftMessage?) {
        info?.let(::parseInfo)?.let { msg ->
            sdk?.sendLiveMsg(msg, LiveSdkFacade.MODE_BROADCAST_TOP_SCREEN)
        }
    }

    /**
     * Blocks the caller on IO. A null result becomes "".
     */
    override fun getSessionId(): String = runBlocking(Dispatchers.IO) {
        LoadNameText()(this).orEmpty()
    }

    /**
     * True only when the current song isSelf and its songType is Compere; without an sdk (the older
     * room page) LiveManager's own.
     */
    override fun isPresentSinging(): Boolean = if (sdk == null) super.isPresentSinging() else sdk?.observeCurrentSong()
        ?.value
        ?.takeIf { it.isSelf() }
        ?.hostRole
        ?.takeIf { it == HostRole.Compere } != null

    /**
     * The raw bytes are forwarded only when the attached sdk also implements OkeLiveListener;
     * otherwise they are dropped.
     */
    override fun onMessageReceived(data: ByteArray) {
        val songInfo = sdk as? OkeLiveListener ?: return
        songInfo.onRecvMsg(data, null)
    }

    /**
     * Keys of zero or below, for example 0 or -1, give null without consulting the sdk.
     */
    override fun getSongById(key: Long): SongInfo? = key.takeIf { it > 0L }
        ?.let { sdk?.findSong(key) }
        ?.let(::toSongQueueItem)

    override fun hasSongPlayer(): Boolean = sdk != null
    override
    /**
     * startBgMusic passes true to playBgm and changeBgMusic passes false. The calls are otherwise
     * identical.
     */
    fun startBgMusic(aBgId: String?) {
        sdk?.playBgm(aBgId, true)
    }
    /**
     * Blocks until observeCount emits its first value. Without a dao the result is 0.
     */
    override fun getQueueCount(): Int = runBlocking(Dispatchers.IO) {
        songDao4?.observeCount()?.first() ?: 0
    }

    /**
     * True only when a profile is found and isNotMember is true; a null id gives false. With no room
     * sdk (the older room page) the room info's admins decide.
     */
    override fun isAdmin(userId: String?): Boolean = if (sdk == null) super.isAdmin(userId) else when (userId) {
        null -> null
        else -> sdk?.getUserProfile(userId)
    }?.isNotMember == true

    /**
     * Reads isDsvEnabled from the live info. False without an sdk.
     */
    override fun isSinging(): Boolean = sdk?.observeLiveInfo()
        ?.value
        ?.isDsvEnabled == true

    override fun changeBgMusic(aBgId: String?) {
        sdk?.playBgm(aBgId, false)
    }
    override fun setPhoneMonitor(on: Boolean) {
        sdk?.setPhoneMonitorOn2(on)
    }
    /**
     * Gives the icon's levelIconH. It is 0 for a null url, when there is no sdk, or when no icon
     * matches.
     */
    override fun getUserScore(lvIconUrl: String?): Int = when (lvIconUrl) {
        null -> null
        else -> sdk?.getLevelIcon(lvIconUrl)
    }?.levelIconH ?: 0

    /**
     * Only aSongId is used. aDuration and count are ignored, and the caller blocks until
     * InsertRoomSong finishes.
     */
    override fun prioritizeSong(aSongId: Long, aDuration: Long, count: Int) {
        runBlocking { InsertRoomSong(aSongId)(this) }
    }


    /**
     * With an sdk, true exactly when the current song isSelf, whatever its host role.
     */
    override fun isOwner(): Boolean = if (sdk == null) super.isOwner() else sdk?.observeCurrentSong()
        ?.value
        ?.takeIf { it.isSelf() } != null


    override fun resetUserState(scope: CoroutineScope, userId: String) {
        scope.launch(Dispatchers.IO) {
            val sessions = chatPrivate.sessions
            // If no session matches userId, nothing is emitted. Otherwise that session's count
            // becomes 0 and the same list is emitted again.
            sessions.find { it.userId == userId }?.setCount(0) ?: return@launch
            privateChatData.emit(sessions)
        }
    }

    override fun setSystemVolume(aValue: Float) {
        sdk?.setSysVolume2(aValue)
    }


    // The song on stage, which LiveManager's readers (the gift panel's singer, its name and song) ask for: the
    // sdk's; without an sdk (the older room page) LiveManager's own.
    override fun getCurrentSongInfo(): app.gift2.FriendInfo? = if (sdk == null) super.getCurrentSongInfo()
    else sdk?.observeCurrentSong()?.value?.let { song ->
        with(com.app.hero.ui.page.live.LiveRoomMapper) { song.toSongBean() }
            .also { it.songInfo = toSongQueueItem(song).apply { liveUserId = song.userId }; it.userName = song.userName }
    }

    /**
     * With an sdk, takes the SongInfo that getCurrentSongInfo attaches, so it carries the same
     * liveUserId.
     */
    override fun getCurrentSong2(): SongInfo? = if (sdk == null) super.getCurrentSong2() else getCurrentSongInfo()?.songInfo

    // A song queued from the song page goes to the sdk; without one, on LiveManager's own engine.
    override fun sendSongNormal(song: SongInfo?) = if (sdk == null) super.sendSongNormal(song) else addSongNormal(song)

    /**
     * The argument is treated as a user id and passed to findSongByUser. The match is converted
     * like getSongById's result.
     */
    override fun findSongById2(userId: String?): SongInfo? = userId
        ?.let { sdk?.findSongByUser(it) }
        ?.let(::toSongQueueItem)
    /**
     * A null info is ignored. Otherwise it becomes a SongLive through toSongLive and is handed to
     * updateSongLive. addSongNormal takes this same path.
     */
    override fun addSongPriority(info: SongInfo?) {
        if (info == null) return
        sdk?.updateSongLive(toSongLive(info))
    }

    override fun addSongNormal(info: SongInfo?) = addSongPriority(info)

    /**
     * Converted corner by corner through toLevelInfo. Null without an sdk or without a level
     * entry.
     */
    override fun getLevelInfo(lv: Int): LevelIconInfo? = sdk?.getLevelInfo(lv)?.let(::toLevelInfo)

    /**
     * Forwarded only when the sdk also implements OkeLiveListener, as onMessageReceived is.
     */
    override fun onUpdateCacheUserInfo(longs: LongArray?) {
        val songInfo = sdk as? OkeLiveListener ?: return
        songInfo.onUpdateCacheUserInfo(longs)
    }

    /**
     * A null url or an unattached sdk gives null.
     */
    override fun getLevelInfoByIcon(lvIconUrl: String?): LevelIconInfo? = when (lvIconUrl) {
        null -> null
        else -> sdk?.getLevelIcon(lvIconUrl)
    }?.let(::toLevelInfo)

    // LiveManager's seat lookups: the live sdk keeps no seat accounts, so there is none to give.
    override fun getSeatByIndex(position: Int): SeatInfo? = null

    /**
     * Always null, as with getSeatByIndex.
     */
    override fun getSeatById(userId: String?): SeatInfo? = null

    /** The current song's host role as the sing mode (its ordinal); 0 without a song. */
    override fun getSingMode(): Int = sdk?.observeCurrentSong()?.value?.hostRole?.ordinal ?: 0

    /**
     * An empty string without an sdk or without a room name.
     */
    override fun getRoomTitle(): String = sdk?.observeLiveInfo()?.value?.roomName.orEmpty()

    // The live sdk drives KTV events and mode changes itself; these are only logged here.
    override fun onKtvEvent(bgService: CoroutineScope, subType: String?) {
        AppLog.info("onKtvEvent $subType")
    }

    override fun onModeChanged(connectMode: Boolean, itemIndex: Int) {
        AppLog.info("onModeChanged $connectMode $itemIndex")
    }

    /**
     * Built only by toSongLive, which never passes songTips, so there it stays null.
     */
    private data class SimpleSongItem(
        override val songId: String = "0",
        override val songName: String = "",
        override val songArtist: String = "",
        override val songType: Int = 0,
        override val lrcType: Int = 0,
        override val ytVideoId: String = "",
        override val ytOffset: Float = 0.0f,
        override val ytBackup: Int = 0,
        override val questionWebZipUrl: String? = null,
        override val questionWebZipVersion: Int = 0,
        override val recommend: String? = null,
        val songTips: String? = null,
        override val showTime: Boolean = true
    ) : SongItem
}
