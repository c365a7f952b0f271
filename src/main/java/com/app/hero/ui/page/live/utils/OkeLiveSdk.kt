/*
 * Runs a karaoke live room on top of one OkeLive engine. OkeLiveSdk is a shared instance that
 * joins the room and receives the engine's queue, user, link-mic, lyric and message callbacks. It
 * turns them into state flows, dao records and analytics messages that pages observe.
 * startRoomSong is launched from onStartSing: it builds the per-song helpers and publishes the
 * current song, and cleanup tears them down again when a song stops, moves on or the room changes.
 * Room state lives in MutableStateFlows written by compare-and-set loops, and the queue lives in
 * an ordered cache whose version is bumped so its flow emits again. Work runs either
 * fire-and-forget on a supervised scope (launchCoroutine) or blocking on that same scope
 * (launchJob).
 */
package com.app.hero.ui.page.live.utils

import com.welrafen.kaudio.KAudio
import com.welrafen.mp3code.ChannelStrategy
import com.welrafen.okelive.ExternalPlayerState
import com.welrafen.okelive.QueueSong

import kotlinx.coroutines.CoroutineScope

import com.app.hero.model.HostRole
import com.app.hero.model.toChannelStrategy
import com.app.hero.model.isBackupsSong
import com.app.hero.model.isYouTube
import config.isLoopingEnabled
import app.data.LyricLine
import app.bgmusic.KtvMusicPlayer
import playback.isOkePlayerSong
import com.app.hero.model.MessageType as ChatType
import com.app.hero.model.Live
import com.app.hero.model.LiveSong
import com.app.hero.ui.page.live.utils.UserProfile
import com.app.hero.model.entities.ChatContentType
import com.app.hero.ui.R
import com.app.hero.ui.page.live.GiftListener
import com.welrafen.okelive.OkeLive
import com.welrafen.okelive.startOkePlayer
import app.chat.model.ChatConversation as ConversationEntity
import app.chat.model.MessageEntity
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map
import app.ids.CloseableScope
import session.CarAnimation
import com.app.hero.library.Flag
import com.app.hero.model.DecorItem
import com.app.hero.model.GSON
import com.app.hero.model.MessageType
import com.app.hero.model.ServerMsgType
import com.app.hero.model.TrackInfo
import com.app.hero.ui.page.live.LiveRoomMapper as LiveEntityMapper
import com.app.hero.ui.page.live.RoomDecorateBg
import ad.AdController
import convert.toVolumeLevel
import filter.BadWordMonitor
import java.util.LinkedHashMap
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import song.isSelf
import util.debugLog
import com.app.hero.model.ServerMsgType as AnimType
import com.app.hero.model.toJson
import com.app.hero.ui.page.live.LiveRoomMapper
import crypto.decryptTo
import app.network.UrlConfig as DebugConfig
import entrance.EntranceInfo
import java.io.File
import java.net.URLEncoder
import kotlin.random.Random
import kotlinx.coroutines.withContext
import songcache.SongCachePaths
import kotlinx.coroutines.flow.flowOn
import pagination.pagerFlow
import app.obtafen.OperationType
import app.obtafen.ObtaFenManager
import audio.VocalVolumeController
import com.app.hero.ui.page.live.LevelCfg
import android.media.AudioManager
import app.pribetec.AnalyticsLogger
import app.pribetec.RoomEvent
import com.app.hero.model.ApiException as Payable
import com.app.hero.model.ApiException
import com.welrafen.okelive.QueueUser
import kotlinx.coroutines.launch
import app.log.AppLog
import app.live.MagicValueHelper
import com.welrafen.okelive.OkePlayerState
import kotlinx.coroutines.delay
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.app.hero.model.containsUser
import com.app.hero.model.hasAccompany
import com.app.hero.model.songKey
import device.DeviceInfo
import kotlinx.coroutines.flow.flatMapLatest
import app.ids.isSelf
import com.app.hero.model.UserInfo
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.ui.page.live.LiveInfo as LiveRoomUiState
import com.app.hero.ui.page.live.utils.LiveMessage as LiveMsg
import com.app.hero.ui.page.live.utils.LiveMessage
import com.app.hero.ui.page.live.audience.PublicChatMsgItem
import gift.GiftResult
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest
import logging.Logger
import pager.pagingFlow
import androidx.paging.cachedIn
import app.chat.model.SongRequest
import app.bgmusic.GalnoTecManager
import com.app.hero.model.SettingsModel
import app.ids.CurrentUser
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import app.chorus.download.UserSession
import android.content.Context
import app.ids.AudioFocusManager
import app.chat.data.ChatRecordStore
import com.app.hero.model.GsonProvider
import com.app.hero.model.SongItem
import com.app.hero.ui.page.live.LevelInfo
import config.AppConfig as AppEnv
import app.model.BgMusicItem
import app.network.UrlConfig
import com.app.hero.model.LiveSongAlbum
import com.app.hero.model.SongLive
import app.chat.data.RoomDao
import com.welrafen.okelive.OkeLiveSdkListenerKtx
import java.nio.ByteBuffer
import java.util.Arrays
import kotlinx.coroutines.GlobalScope
import androidx.paging.PagingData
import timber.log.Timber
import gift.GiftItem as GiftInfo
import com.app.hero.model.ResourceSpec
import app.chat.model.PriorityRecord as UserPayload
import kotlin.reflect.KProperty
import androidx.paging.map
import chat.ChatMessage
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import bean.MusicBean
import app.live.event.LiveIntent
import androidx.paging.PagingSource
import app.chat.model.PrivateChatConversation
import settings.SongVolumeState

/**
 * Sets up what the engine needs to play song one, then publishes it as the room's current song.
 * Order matters here. The link-mic controller is installed before the mixer, so setProvider can
 * read it. The engine player is started before the lyric is parsed from it. The current-song flow
 * is written last, so observers only get a song whose mixer or YouTube player already exists.
 */
suspend fun CoroutineScope.startRoomSong(song: QueueSong, sdk: OkeLiveSdk, one: RoomSong) {
    // A song with link-mic slots gets a LiveRoomController. Its linked users and pending
    // requesters are loaded through the user cache, null lists become empty ones, and the slot
    // count is passed as a Byte.
    if (song.maxLmCount > 0) {
        sdk.setSongQueue(
            LiveRoomController.create(
                liveSong = one,
                lmMaxCount = song.maxLmCount.toByte(),
                lmOn = song.lmSwitch,
                lmUser = song.lmUsers?.map { sdk.loadUser(sdk.getUserRepository(), it) }
                    ?: emptyList(),
                lmRequestUser = song.reqLmUsers?.map {
                    sdk.loadUser(
                        sdk.getUserRepository(),
                        it
                    )
                }
                    ?: emptyList(),
                messageManager = sdk.getAnalytics()
            )
        )
    }

    // For AIQA songs, one game manager becomes mixer, AIQA source and AIQA manager at once
    // (setMixer). Its provider is the link-mic controller set just above, when there is one.
    if (one.micType == HostRole.AIQA) {
        val t = sdk.createManager(AIQAManager, AIQAWebRes.Game(one))
        sdk.setMixer(t)
        // Update mixer provider
        sdk.getSongQueue()?.let { sdk.getMixer()?.setProvider(it) }
    }

    // For engine-played songs, looping is on only for AIQA songs with looping enabled in the
    // config, and the engine's 16k buffer output is switched on.
    if (isOkePlayerSong(one)) {
        sdk.getLive().setLooping(one.micType == HostRole.AIQA && isLoopingEnabled())
        sdk.getLive().set16kBufOut(true)
    }
    // A voice player, when present, follows the room's voice volume and is given the app context.
    sdk.getVoicePlayer()?.setVolume(sdk.getRoomStateValue().voiceVolume())
    sdk.getVoicePlayer()?.attachContext(sdk.context)

    // songIndex and lyricLines start as the song's own start index and an empty lyric. The engine
    // branch below replaces both when the shared lyric parses.
    var songIndex = one.startIndex()
    var lyricLines: List<LyricLine> = emptyList()
    if (isOkePlayerSong(one)) {
        // Compere songs and external-player songs that are not backups start OkePlayer without a source.
        val isCompereMiniYouTube =
            one.micType == HostRole.Compere || (one.usesExternalPlayer() && !one.isBackupsSong())
        val okePlaySourceId = if (isCompereMiniYouTube) null else songKey(one)
        // The headset listener and the player listener are both this sdk, registered before the
        // player starts. cleanup removes the headset listener again.
        KAudio.addHeadSetStateListener(sdk)
        sdk.getLive().setOkePlayerListener(sdk)
        // The AIQA song starts at its own offset, and every other song starts at 0 seconds. Mixing
        // is on only when mixFlag is exactly 1. External-player songs start in the UnStarted
        // external state, and all others start with None.
        sdk.getLive().startOkePlayer(
            videoId = okePlaySourceId,
            channelStrategy = ChannelStrategy.toChannelStrategy(one.songChannelType),
            externalPlayerState = if (one.usesExternalPlayer()) ExternalPlayerState.UnStarted else ExternalPlayerState.None,
            startSeconds = if (one.micType == HostRole.AIQA) one.startSeconds() else 0f,
            mixer = one.mixFlag() == 1
        )

        // parseAndShareLyric yields an (index, lines) pair or null. On null, the defaults set
        // above stay.
        with(LyricShareHelper) { one.parseAndShareLyric(sdk.getLive()) }?.let { (index, lines) ->
            songIndex = index
            lyricLines = lines
        }

        // Compere songs get a background music player bound to this room's id, scope and engine.
        // It becomes recorder, which the BGM methods of the sdk forward to.
        if (one.micType == HostRole.Compere) {
            sdk.setBgmPlayer(
                create(
                    roomId = sdk.getRoomId(),
                    bgMusicDao = sdk.hostBgMusicDao,
                    scope = sdk.getScope(),
                    liveSdk = sdk.getLive(),
                    repository = music.BaseRepository()
                )
            )
        }

        // Only rooms with player control get the BannerStyle controller. It reads the main volume
        // flow and hands volume changes back through onPlayerEvent, which sets the engine's system
        // volume.
        if (sdk.getRoomStateValue().hasPlayerControl()) {
            sdk.setPlaybackController(
                BannerStyle(
                    scope = sdk.getScope(),
                    room = sdk.getRoomStateValue(),
                    volumeFlow = sdk.getMainVolumeHolder(),
                    analytics = sdk.getAnalytics(),
                    statsMerger = sdk::onPlayerEvent,
                )
            )
        }
    }

    if (!one.usesExternalPlayer()) {
        // A non-external song plays through a new KtvMusicPlayer only when playsLocally is true.
        // It starts at the engine's sing start time.
        if (one.playsLocally()) {
            sdk.setAudioSession(KtvMusicPlayer())
            sdk.getAudioSession()?.startSong(
                songUrl = one.songUrl(),
                songMid = one.songMid(),
                track = when (one.trackType()) {
                    // trackType maps to the player's track: 0 gives 1, 2 gives 2, and any other
                    // value, 1 included, gives 0.
                    0 -> 1
                    2 -> 2
                    else -> 0
                },
                streamPos = sdk.getLive().getStartSingTime().toLong()
            )
        }
    } else {
        // External-player songs that the engine plays always get a YouTube manager. The others get
        // none when they are backup songs or the room has YouTube singing turned off, and get one
        // otherwise. Managers are created on the main dispatcher.
        sdk.setYoutubeManager(
            if (isOkePlayerSong(one)) {
                sdk.createYouTubeManager(one)
            } else if (one.isBackupsSong() || !sdk.getRoomStateValue().isYtSingEnabled) {
                null
            } else {
                sdk.createYouTubeManager(one)
            }
        )
    }

    // Retry until the current song is replaced without a concurrent update in between.
    val currentSongFlow = sdk.getRoomCurrentSongFlow()
    // The state flow's compareAndSet compares by equality, so a write made between the read and
    // the set makes it fail; the loop then reads again and fetches the singer again. The player
    // stored is the mixer's, else the YouTube manager's, else null.
    while (true) {
        val current = currentSongFlow.value
        val roomUser = sdk.fetchSongForUser(sdk.getUserRepository(), one.uid)
        if (currentSongFlow.compareAndSet(
                current,
                RoomCurrentSong(
                    one,
                    roomUser,
                    songIndex,
                    lyricLines,
                    sdk.getMixer()?.player
                        ?: sdk.getYoutubeManager()?.player
                )
            )
        ) {
            break
        }
    }
}

/**
 * The room's engine-backed controller. Its constructor is private, so instances come from
 * getOrCreate, and init also stores the new object as the shared instance. Room-wide services come
 * from delegate: context, dao, repository, log manager, sound manager and audio focus. Engine work
 * goes to the lazily created OkeLive.
 */
class OkeLiveSdk private constructor(
    private val delegate: SongEventListener,
) : LiveListenerAdapter(), LiveController, SongEventListener, VolumeController,
    OkeLiveSdkListenerKtx, KAudio.HeadSetStateListener, PlayerStateListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Orders a song. It builds a RoomSong from the joined user and the room creator, serializes it
     * to UTF-8 JSON and passes it to addSong2 with the chorus and mic slot counts. It does nothing
     * before start has set the joined user, or when serialization gives null. Example: a Normal
     * song gets 0 chorus slots, and a non-chorus song with isOpenAiQAWebLM and maxLmCount 4 gets 4
     * mic slots.
     */
    override fun updateSongLive(info: SongLive) {
        launchCoroutine {
            if (isInvalidSong(currentSongRecord)) {
                return@launchCoroutine
            }
            val creatorInfo = liveInfo.value.creatorInfo
            val song = RoomSong(currentSongRecord, info, creatorInfo)
            val json = GsonProvider.toJson(song) ?: return@launchCoroutine
            val bytes = json.toByteArray(Charsets.UTF_8)

            // Chorus slots are only offered for non-normal songs when the room allows chorus
            val chorusCount: Byte = if (song.singType == LiveSongAlbum.Normal || !liveInfo.value.canSupportChorus) {
                0
            } else {
                liveInfo.value.getChorusMaxCount()
            }
            // Mic slots: the song's own limit first, else the room default
            val lmCount: Byte = (if (song.singType == LiveSongAlbum.Chorus || song.isSongDisabled()) {
                0
            } else if (song.isOpenAiQAWebLM && song.maxLmCount > 0) {
                song.maxLmCount
            } else if (liveInfo.value.isMEnabled) {
                liveInfo.value.getDefMaxLmCount()
            } else {
                0
            }).toByte()
            getLive().addSong2(bytes, getSessionType(), chorusCount, lmCount)

            logManager.log(
                AnalyticsLogger.Event.SongAdd, { song.toString() }
            )
        }
    }

    override fun observeRoomEvents(): SharedFlow<com.app.hero.ui.page.live.RoomEvent> = roomEventFlow

    override suspend fun updateUser(
        id: Long,
        data: UserPayload,
    ): UserInfo = dataRepository.getUserOrDefault(id, data)

    override fun removeById(id: String) {
        recorder?.removeBgMusic(id)
    }

    override fun setPlaylist(list: List<BgMusicItem>) {
        recorder?.setPlaylist(list)
    }

    override fun observeSongs(): Flow<List<LiveSong>> = songListFlow

    override fun observeVotes(): Flow<Int> = volumeFlow

    override fun onBgMusicChangedEnd(aBgId: String?) {
        aBgId?.let { recorder?.onBgMusicChangedEnd(it) }
    }

    /**
     * Returns -1 while no AIQA source is set; otherwise returns what the source reports for the
     * buffer.
     */
    override fun onExternalSourceAudioReady(buffer: ByteBuffer, timeoutMilliseconds: Long): Int =
        aiqaSource?.onExternalSourceAudioReady(buffer, timeoutMilliseconds) ?: -1

    override fun onExternalSourceOpen(sampleRate: Int, channelCount: Int) {
        aiqaSource?.onExternalSourceOpen(sampleRate, channelCount)
    }

    override fun onGetBgMusicFileNameCallBack(aBgId: String?): String? =
        aBgId?.let { recorder?.onGetBgMusicFileNameCallBack(it) }

    /**
     * The current song link's uri, or null while there is no link.
     */
    override fun onGetRTMPUrlForQueueSong(iid: Long): String? = liveSession?.uri?.toString()

    /**
     * The file name comes from the cached RoomSong or, failing that, from the song data parsed in
     * toRoomSong. It is null when neither resolves.
     */
    override fun onGetSongFileName(aSong: QueueSong?): String? =
        aSong?.let { queueSong -> toRoomSong(queueSong)?.let { it.songFileName() } }


    override fun onPlayAmbientEnd(atId: Int) {
        recorder?.selectBGM(atId)
    }

    override fun onPlayAmbientToneCallBack(atId: Int): String? =
        recorder?.getMusicName(atId)

    /**
     * At state 5, the current song's record volume, accompaniment, reverb, key and amation volume
     * are saved under its song id through MagicValueHelper. The Play branch of
     * onOkePlayerStateChange loads values from the same helper.
     */
    override fun onPlayerStateChange(isSing: Boolean, aState: Int) {
        if (5 == aState) {
            val value = currentSongFlow.value
            MagicValueHelper.saveMagicValue(
                value?.songId, recordVolume,
                accompanyVolume(), reverbGain, readKey(), amationVolume
            )

        }
    }

    // 播放状态变化
    override fun onStreamPlayerPlayTimeChange(playTime: Float) {
        // Both stream callbacks go explicitly to PlayerStateListener's implementation, because
        // more than one supertype declares them and Kotlin needs the qualified super call.
        super<PlayerStateListener>.onStreamPlayerPlayTimeChange(playTime)
    }

    override fun onStreamPlayerStateChange(state: OkePlayerState, playTime: Float) {
        super<PlayerStateListener>.onStreamPlayerStateChange(state, playTime)
    }

    /**
     * A non-numeric id is looked up as user 0.
     */
    override fun observeUserStatus(userId: String): Flow<Boolean> =
        dataRepository.containsUsersFlow(userId.toLongOrNull() ?: 0L)

    /** Whether the signed-in user has blocked [userId] in this room. */
    override fun isUserBanned(userId: String): Boolean =
        runBlocking(Dispatchers.IO) { liveDao.isBlocked(getRoomId(), userId) }

    /**
     * The profile of the user start joined with. Before start, this is the empty user's profile.
     */
    fun getCurrentUser(): UserProfile =
        getUserProfile(currentSongRecord.userId)

    /**
     * The room user [usrId] as the room knows them: the cached user's name and avatar, an admin
     * (isGuest, as the audience list reads it: may order the queue and remove users) when the room
     * makes them owner or manager.
     */
    override fun getUserProfile(usrId: String): UserProfile {
        // A non-numeric id or an uncached user leaves name and avatar empty and level null. The
        // role still comes from getProfile.
        val user = usrId.toLongOrNull()?.let { dataRepository.cachedUser(it) }
        val role = getProfile(usrId)
        return object : UserProfile {
            override val userId: String = usrId
            override val userName: String = user?.userName.orEmpty()
            override val avatarUrl: String = user?.userAvatar.orEmpty()
            override val level: Int? = user?.userLevel
            // isAdmin and isGuest are both true for the owner and managers, and both false for
            // members.
            override val isAdmin: Boolean = role != UserRole.MemberRole
            override val isGuest: Boolean = role != UserRole.MemberRole
        }
    }

    override suspend fun checkUser(id: Long): Boolean =
        dataRepository.containsUsers(longArrayOf(id))

    /**
     * A null array is ignored. Otherwise a copy of the ids is force-cleared from the user cache,
     * and the caller waits until that is done.
     */
    override fun onUpdateCacheUserInfo(userIds: LongArray?) {
        if (userIds == null) {
            return
        }
        launchJob {
            val ids = Arrays.copyOf(userIds, userIds.size)
            dataRepository.clearCache(ids, true) // 强制刷新
        }
    }

    /**
     * Builds an AIQA manager from the room info current at the call. getAIQAManager goes through
     * this too.
     */
    override suspend fun loadRoomInfo(): AIQAManager =
        createManager(AIQAManager, AIQAWebRes.SongBook(observeLiveInfo().value))

    override suspend fun getAIQAManager(): AIQAManager = loadRoomInfo()

    override fun applyConfig(cfg: LevelCfg) {
        levelCfg = cfg
    }

    override suspend fun setBgmVolume(volume: Float) {
        audioDelegate.setBgmVolume(volume)
    }

    override fun configureAudio(
        sampleRate: Int,
        channelCount: Int,
        duration: Float,
        fadeInDur: Float,
        fadeOutDur: Float,
    ) {
        // Starts the engine's external source with this format and these fades. setFadeOutDuration
        // stops it again.
        getLive().startExternalSource(
            sampleRate, channelCount, duration, fadeInDur, fadeOutDur
        )
    }

    override val soundManager: SoundEffectPlayer2 get() = delegate.soundManager



    /**
     * Level info from the applied config, or the empty level while no config has been applied.
     */
    override fun getLevelInfo(level: Int): LevelInfo {
        return levelCfg?.getLevelInfo(level) ?: LevelInfo.getEmpty()
    }

    override fun sendLyric(text: String) {
        aiqaSource?.sendMessage(text)
    }

    override fun playBgm(id: String?, force: Boolean) {
        id?.let { recorder?.playBGM(it, force) }
    }

    override fun playBgmWithDefaults(id: String) = playBgm(id, false)

    override val liveDao: RoomDao get() = delegate.liveDao

    override fun addListener(listener: LiveListeners.Listener) {
        getListeners().add(listener)
    }

    override fun observeEvents(): SharedFlow<LiveEvent> = effectStateFlow

    override fun findSong(iid: Long): LiveSong? = getSongRecords().get(iid)

    /**
     * Holds the one shared OkeLiveSdk and counts how many times it has been handed out. The
     * LiveAccess members forward to it and return defaults (false, 0, empty) while there is none.
     * The three synchronized blocks lock the same interned string literal, so getInstance,
     * getOrCreate and init exclude each other.
     */
    companion object : LiveAccess {
        // Number of times the shared instance has been handed out
        private var activeCount: Int = 0

        // Hands out the existing instance and counts the hand-out. Throws IllegalStateException
        // while none exists, because only getOrCreate creates one.
        fun getInstance(): LiveController {
            synchronized("OkeLiveSdk") {
                val sdk = instance
                return if (sdk != null) {
                    activeCount++
                    sdk
                } else {
                    throw IllegalStateException("no OkeLive instance yet, call fun initialize(_context: OkeLiveContext) first")
                }
            }
        }

        // Creates the instance on first use and counts every call, new instance or not, so each
        // call needs a matching release.
        fun getOrCreate(context: SongEventListener): LiveController {
            synchronized("OkeLiveSdk") {
                val sdk: LiveController = instance ?: OkeLiveSdk(context).also {
                    instance = it
                }
                activeCount++
                return sdk
            }
        }

        private suspend fun refreshCacheJob(force: Boolean) {
            instance?.refreshUsers(force)
        }

        // Clears the queued singers' cached users on the IO dispatcher without waiting. refresh
        // uses this with force false.
        private fun refreshCache(force: Boolean) {
            GlobalScope.launch(Dispatchers.IO) {
                refreshCacheJob(force)
            }
        }


        override fun sendLiveMsg(msg: LiveMessage, flag: Int, vararg tgtIds: Long) {
            instance?.sendLiveMsg(msg, flag, *tgtIds)
        }

        override fun isUserBanned(userId: String): Boolean =
            instance?.isUserBanned(userId) ?: false
        fun getUserInfo(): UserProfile = instance?.getCurrentUser() ?: UserProfile.Empty

        // Number of queued songs ordered by uid; 0 without an instance.
        fun getUserRank(uid: Long): Int {
            return instance?.countSongsOfUser(uid) ?: 0
        }

        override fun isConnected(): Boolean =
            instance?.isConnected() ?: false

        override fun getRoomId(): Int = instance?.getRoomId() ?: 0

        /** The room owner's user id, null while no room is held. */
        fun getAnchorId(): String? = instance?.getRoomStateValue()?.creatorUserId

        override fun updateAdmin(userId: String, addOrDel: Boolean) {
            instance?.updateAdmin(userId, addOrDel)
        }

        override fun getUserProfile(usrId: String): UserProfile =
            instance?.getUserProfile(usrId) ?: UserProfile.Empty

        override fun getLevelInfo(level: Int): LevelInfo {
            return instance?.getLevelInfo(level) ?: LevelInfo.getEmpty()
        }

        override fun getLevelIcon(levelIcon: String): LevelInfo =
            instance?.getLevelIcon(levelIcon) ?: LevelInfo.getEmpty()

        // Set by init and getOrCreate, and cleared by setRefresh when the hand-out count reaches
        // zero.
        private var instance: OkeLiveSdk? = null

        private const val ENTER_NOTICE_DELAY_MS = 1_500L

        private var instanceState = 0

        // Example: after two getOrCreate calls the count is 2. release(false) leaves 1 and keeps
        // the instance. A second release(false) reaches 0, ends the session and drops the
        // instance. release(true) drops it at once, whatever the count, and the count never goes
        // below 0.
        private fun setRefresh(force: Boolean) {
            // A forced release, or the last holder's, ends the session and drops the instance.
            activeCount = if (force) 0 else maxOf(0, activeCount - 1)
            if (activeCount == 0) {
                instance?.endSession()
                instance = null
            }
        }
    }

    /**
     * The current song's link-mic controller. startRoomSong sets it, cleanup releases and clears
     * it, and chatSink and mPrivateApi read it.
     */
    private var liveRoomController: LiveRoomController? = null

    /**
     * Id of the joined room, written by setMode in start and returned by getRoomId.
     */
    private var mode: Int = 0

    /**
     * Connection flag, written by setConnected in the enter and disconnect callbacks and returned
     * by isConnected.
     */
    private var looping: Boolean = false

    /**
     * Cached duration of the current song, -1 until computed; see duration.
     */
    private var volumeLevel = -1f

    private var giftListener: GiftListener? = null

    /**
     * Per-song helpers. startRoomSong creates them, and cleanup releases them and sets them back
     * to null.
     */
    private var youTubeManager: YouTubeManager? = null

    /**
     * Written together with mixer and aiQaManager by setMixer, and cleared by cleanup and
     * endSession.
     */
    private var aiqaSource: AIQAManager? = null

    /**
     * Background music player, set only for compere songs. The BGM methods do nothing while it is
     * null.
     */
    private var recorder: BgMusicPlayer? = null

    private var liveConfig: LevelCfg? = null

    /**
     * Stores this object as the shared instance under the lock getOrCreate also uses.
     */
    init {
        synchronized("OkeLiveSdk") {
            instance = this
            instanceState = 1
        }
    }

    /**
     * 构建作用域，SupervisorJob: 子任务失败不影响其他任务 ，dispatcher 指定在默认调度器（多线程）中
     */
    private val scope = CloseableScope(SupervisorJob() + Dispatchers.Default)

    /**
     * 多线程 事件 通道
     */
    private val actionChannel = Channel<suspend CoroutineScope.() -> Unit>(Channel.BUFFERED)

    /**
     * Marks "not joined yet": isInvalidSong compares currentSongRecord with this user by equality.
     */
    private val emptyState = RoomUser(0L)

    /**
     * The one engine behind getLive, getLiveInstance and every delegated setting. It is created on
     * first use from this object and the context.
     */
    private val okeLiveLazy: Lazy<OkeLive> = lazy {
        OkeLive.createOkeLive(this, context)
    }

    private var currentSender = emptyState

    /**
     * The song queue keyed by iid; the lambda gives each song's key. lazyCallbacks and
     * getSongRecords return this same cache.
     */
    private val songRecords by lazy { OrderedCache<Long, RoomSong> { it.iid } }

    /**
     * Users who entered since the last welcome notice, keyed by uid and guarded by locking on the
     * map itself. refreshMembers drains it, and onUserExit removes leavers.
     */
    private val giftCache = LinkedHashMap<Long, RoomUser?>()

    /**
     * Copy-on-write, so listeners can be added or removed while another thread loops over them.
     */
    private val listeners by lazy { CopyOnWriteArraySet<LiveListeners.Listener>() }

    private val roomEvents by lazy { MutableSharedFlow<com.app.hero.ui.page.live.RoomEvent>() }

    /**
     * The room as Live. updateLiveInfo replaces it, and canForwardChat reads its block/silence
     * flag.
     */
    private val liveState = MutableStateFlow(Live.create(0))

    /**
     * Unsynchronized lazy over the challenge manager. getCacheLoaderValue, startWorkers and
     * endSession reach the challenge through it.
     */
    private val cacheLoader = lazy(LazyThreadSafetyMode.NONE) { challenge }

    /**
     * The specify-sing challenge: its countdown, tips and dismissal, on a job of its own so that
     * ending it leaves the room's scope running.
     */
    private val challenge by lazy { ChallengeManager(SupervisorJob(), context, this) }

    private val _count by lazy { MutableStateFlow(0) }

    private val connectTime by lazy { MutableStateFlow(0L) }

    private val messageFlow by lazy { MutableStateFlow("") }

    /**
     * Room info. updateLiveInfo replaces it, and getRoomStateValue reads it.
     */
    private val liveInfo = MutableStateFlow(LiveRoomUiState())

    private val songRecordsMap by lazy { mutableMapOf<Long, RoomSong>() }

    private val errorText = MutableStateFlow("")

    /**
     * No replay and no buffer. emit suspends until every collector has taken the error, and with
     * no collector it returns at once and the error is not kept.
     */
    private val errorChannel = MutableSharedFlow<Throwable>()

    private val analytics by lazy { LiveRoomMessageSender(context.resources) }

    /**
     * The room's user cache, built on the room scope and dao. userRepository and getUserRepository
     * return it.
     */
    private val dataRepository by lazy { LiveUserCache(repository, scope, liveDao, context.resources) }

    /**
     * The queue wrapped with a version. Writing a copy with a new version makes the state flow
     * emit again, although the cache object inside stays the same.
     */
    private val queueFlow = MutableStateFlow(RoomSongWrapper(songRecords))

    private val lazyRoomRepository = lazy { RoomUser() }

    private val errorFlow: SharedFlow<Throwable> = errorChannel.asSharedFlow()

    // Where ErrorEmitter hands the room's errors (observeErrors reads them).
    internal val errorState: MutableSharedFlow<Throwable> get() = errorChannel

    private val liveInfoFlow: StateFlow<LiveRoomUiState> = liveInfo.asStateFlow()

    private val currentSongFlow: StateFlow<LiveCurrentSong?> get() = getRoomCurrentSongFlow()

    private val liveFlow: StateFlow<Live> = liveState.asStateFlow()

    private val songListFlow: Flow<List<LiveSong>> = queueFlow.asStateFlow()

    /**
     * Queue size per emission; observeWaitingCount reads it through progressFlow.
     */
    private val songCountFlow: Flow<Int> = observeSongs().map { it.size }

    /**
     * Debounced by 750 ms, so a burst of dao changes reaches observers as one value.
     */
    private val unreadCountFlow: Flow<Int> = liveDao.observeUnreadCount().debounce(750L)

    private val conversationCountFlow: Flow<Int> = liveDao.observeConversationCount().debounce(750L)

    private val roomEventFlow: SharedFlow<com.app.hero.ui.page.live.RoomEvent> = roomEvents.asSharedFlow()

    override var recordVolume: Float by okeLiveMain

    //////////////////// 收音相关
    // 以下属性均按属性名代理到 OkeLive
    override var reverbGain: Float by okeLiveRecord

    override var key: Int by okeLive

    var eq: Float by okeLive

    override val amationVolume: Float by okeLiveAmation

    var phoneMonitorOn: Boolean by okeLive

    val highDefinition: Boolean by okeLive

    override var volumeScale: Float by okeLive

    override var is16kBufOut: Boolean by okeLiveBuffer16kOke

    var isLooping: Boolean by okeLive

    var useLeadSong: Boolean by okeLive

    var leadSongVolume: Float by okeLive

    override var leadSongPublic: Boolean by okeLivePublicLeadSong

    /**
     * Handles failures of launchCoroutine jobs. These run under the supervisor job scope2, so one
     * failure reaches observeErrors without cancelling the other jobs.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        // errorChannel has no buffer, so tryEmit would drop the error while observeErrors collects.
        scope.launch { errorChannel.emit(throwable) }
    }

    /**
     * 私聊消息：先交给监听器处理，未被处理时写入本地会话和消息
     */
    private fun onChatMessage(message: LiveMessage) {
        if (message.type != MessageType.PRIVATE_CHAT) {
            return
        }
        // A listener that returns true takes the message over, and nothing is stored.
        launchCoroutine {
            if (listeners.any { it.handle(LiveListeners.Callback.MessageCallback(message)) }) {
                return@launchCoroutine
            }
            // Messages without a sender or receiver id are dropped. A first message from a peer
            // stores the peer's user and a conversation sorted by the negative current time, so
            // newer conversations get smaller values. A peer the cache cannot resolve drops the
            // message.
            val senderId = message.sendUserId ?: return@launchCoroutine
            val receiverId = message.rcvUserId ?: return@launchCoroutine
            val peerId = message.targetUserId
            if (!liveDao.hasConversation(getRoomId(), peerId)) {
                val user = fetchSongForUser(dataRepository, peerId.toLongOrNull()) ?: return@launchCoroutine
                liveDao.insertUser(user)
                liveDao.saveConversation(ConversationEntity(getRoomId(), peerId, -System.currentTimeMillis()))
            }
            // The stored text is what follows the private-chat tip marker. Without the marker,
            // substringAfter keeps the whole content, and null content becomes empty.
            val content = message.content
                ?.substringAfter(context.getString(R.string.live_room_private_chat_tip2_key))
                ?: ""
            liveDao.insertMessage(
                MessageEntity(
                    roomId = getRoomId(),
                    createdAt = System.currentTimeMillis(),
                    contentType = when (message.type) {
                        // Both branches give the text content type.
                        ChatType.PRIVATE_CHAT -> ChatContentType.text()
                        else -> ChatContentType.text()
                    },
                    content = content,
                    senderId = senderId,
                    receiverId = receiverId
                )
            )
        }
    }

    private var status = 0

    private val chatSink: LiveRoomController? get() = liveRoomController

    /**
     * The joined user set by start; emptyState until then, which isInvalidSong checks.
     */
    private var currentSongRecord: RoomUser = emptyState

    /**
     * Only a RoomBackground payload is handled. It replaces the decoration's background with the
     * message's url and mask alpha, and a room without decoration keeps roomDecorate null.
     */
    private fun applyRankUpdate(message: LiveMessage) {
        message.otherMsgContent?.let { badge ->
            if (badge is LiveUtilsModels.RoomBackground) {
                launchJob {
                    liveInfo.update { info ->
                        info.copy(
                            roomDecorate = info.roomDecorate?.copy(
                                roomBg = RoomDecorateBg(
                                    badge.url,
                                    badge.maskAlpha
                                )
                            )
                        )
                    }
                    // Read after the update, so the saved room entity carries the new background.
                    val entity = with(LiveEntityMapper) { getRoomStateValue().toRoomEntity() }
                    liveDao.insert(entity)
                }
            }
        }
    }

    /**
     * Routes one incoming or locally sent message. With the skipSelf flag, messages for which
     * hasSendUser is true are dropped. The server type decides first: Burst goes to the event
     * flow, LuckBubble goes to forwardSongMessage, None falls through to the message type, and any
     * other server type is dropped.
     */
    private fun processLiveMessage(
        message: LiveMessage,
        flag: Int
    ) {
        if (Flag.checkFlags(flag, LiveMessageFlag.skipSelf) && message.hasSendUser()) {
            Timber.w("is self ${message.type}, ignore!")
            return
        }
        Timber.w("processLiveMsg ${message.type}, ${message.serverMsgType}, ${message.content}")
        when (message.serverMsgType) {
            ServerMsgType.Burst -> {
                handleIncoming(message)
                return
            }
            ServerMsgType.LuckBubble -> {
                forwardSongMessage(message)
                return
            }
            ServerMsgType.None -> {
                // handled by message type below
            }

            else -> return
        }

        // Text, private chat and gift messages are filtered for bad words and shown in the chat
        // before their type-specific handling below.
        when (message.type) {
            MessageType.TEXT,
            MessageType.PRIVATE_CHAT,
            MessageType.GIFT -> {
                // Room gift messages go to the gift listener first, when one is set.
                if (MessageType.GIFT == message.type && message.isRoom) {
                    giftListener?.onGiftMessage(message)
                }
                if (MessageType.PRIVATE_CHAT == message.type) {
                    // 被屏蔽用户的私聊不转发
                    if (message.hasSendUser() || (message.isRoom && !(isUserBanned(message.sendUserId.orEmpty())))) {
                        val m = filterMessageText(message)
                        onChatMessage(m)

                        forwardToChat(m)
                    }
                } else {
                    forwardToChat(filterMessageText(message))
                }

                when (message.type) {
                    MessageType.GIFT -> {
                        launchJob {
                            dispatchGiftEvent(message)
                        }
                    }

                    MessageType.TEXT -> {
                        // A text message with count 1 is only shown in the chat. Any other count
                        // also goes to the event flow.
                        if (message.count != 1) {
                            dispatchMessage(message)
                        }
                    }

                    MessageType.PRIVATE_CHAT -> {
                        (message.badge as? RoomMsgSet)?.let {
                            handleCardEvent(it)
                        }
                    }
                    else -> Unit

                }
            }

            MessageType.ENTER,
            MessageType.HONOR -> dispatchMessage(message)

            // System messages reach the link-mic controller, when there is one, and the chat.
            MessageType.SYSTEM -> { chatSink?.onMessage(message); forwardToChat(message) }

            MessageType.USER_LIST -> forwardChatText(message)

            // Counters may change the room background, state messages go to the listeners as JSON,
            // and song messages go to the mixer, blocking.
            MessageType.COUNTER -> applyRankUpdate(message)
            MessageType.STATE -> handleUserMessages(message)

            MessageType.SONG -> {
                forwardToMixer(message)
            }

            else -> {
                Timber.w("unknown message type:${message.type}")
            }

        }


    }

    // A private message carrying the room's message settings applies them to this room.
    private fun handleCardEvent(settings: RoomMsgSet) {
        // The slot numbers are the kinds startTasks watches: 0 enter, 1 honor, 2 lucky star, 3 red
        // envelope, 100 car prompt, 101 car effect.
        val source = getAudioSourceValue()
        source.update(0, settings.enter)
        source.update(1, settings.honor)
        source.update(2, settings.luckyStar)
        source.update(3, settings.redEnvelop)
        source.update(100, settings.carPrompt)
        source.update(101, settings.carEffect)
    }

    // Burst (server) messages go to the room's event flow as they are.
    private fun handleIncoming(message: LiveMessage) {
        launchCoroutine { getMessageFlowValue().emit(message) }
    }

    // The gift views take gifts from the event flow (LiveGiftViewModel picks the GIFT messages).
    private suspend fun dispatchGiftEvent(message: LiveMessage) {
        getMessageFlowValue().emit(message)
    }

    // A user list message is shown as its text line.
    private fun forwardChatText(message: LiveMessage) = emitText(message)

    // A state message's JSON goes to the listeners (the mediator reads lotteries from it).
    private fun handleUserMessages(message: LiveMessage) = dispatchJson(message)

    // Stores the message in the room's chat (RoomMessageSender tidies and saves it).
    private suspend fun postToChatRoom(message: LiveMessage) =
        RoomMessageSender(context.resources)(this, message)

    // The chat takes forwarded messages unless the user is blocked or silenced in the room.
    private fun DecorItem.Companion.canForwardChat(sdk: OkeLiveSdk): Boolean =
        !sdk.liveState.value.isBlockOrSilence

    //转发消息到聊天室
    private fun forwardToChat(message: LiveMessage) {
        // Nothing is posted when the message is not visible to the joined user, or when the room
        // has the user blocked or silenced. Posting runs on the main dispatcher.
        if (message.isVisibleTo(getSessionKeyValue()).not() || DecorItem.canForwardChat(this).not()) return
        launchCoroutine(Dispatchers.Main) {
            postToChatRoom(message)
        }
    }

    /**
     * Prefers the queue's cached record for the iid. Otherwise the song's data bytes are read as a
     * JSON RoomSong and given the queue song's iid and user id. Missing data or JSON that fails to
     * parse gives null, and the failure is logged.
     */
    private fun toRoomSong(queueSong: QueueSong): RoomSong? {
        val roomSong = songRecords.findByKey(queueSong.iid)
        if (roomSong != null) {
            return roomSong
        } else {
            return queueSong.songData?.run {
                val json = String(this)
                Timber.w("asRoomSong: $json")
                runCatching<RoomSong> { GSON.fromJson(json, RoomSong::class.java) }
                    .onFailure { Timber.e(it, "fromJsonSafely") }
                    .getOrNull()
            }?.copy(
                iid = queueSong.iid,
                uid = queueSong.userId
            )
        }
    }

    /**
     * Tells every listener about the ended song, blocking until all have handled it; unlike
     * dispatchJson, no listener stops the rest. For the joined user's own song, the current tuning
     * is copied into the settings model for the sing report. This covers volumes as levels, reverb
     * and EQ types (0 without a player effect), the pending record snapshot, latency and whether a
     * guide vocal exists.
     */
    private fun updateSingingStatus(e: LiveSong) {
        runBlocking {
            listeners.forEach { it.handle(LiveListeners.Callback.SongCallback(e)) }
        }
        if (isSelf(e)) {
            getSettingsValue().setMusicVolume(toVolumeLevel(accompanyVolume()))
            getSettingsValue().setVoiceVolume(toVolumeLevel(getRoomStateValue().voiceVolume()))
            getSettingsValue().setReverbType(getRoomStateValue().player()?.effect?.reverbType() ?: 0)
            getSettingsValue().setEqType(getRoomStateValue().player()?.effect?.eqType() ?: 0)
            // 取出待用的录音快照后清空
            val pendingRecord = getRoomStateValue().pendingRecord()
            val snapshot = pendingRecord.get()
            pendingRecord.set(null)
            getSettingsValue().setRecordSnapshot(snapshot)
            getSettingsValue().setLatency(getRoomStateValue().latency)
            if (e.hasGuideVocal()) {
                getSettingsValue().guideVocal()?.setHasGuide(1)
            } else {
                getSettingsValue().guideVocal()?.setHasGuide(0)
            }
            debugLog(
                "导唱",
                "是否有导唱:" + e.hasGuideVocal(),
                " 导唱的使用:" + getSettingsValue().guideVocal()?.usage(),
                " 导唱协议状态:" + getSettingsValue().guideVocal()?.agreementState()
            )
        }
    }

    // A stored progress record starts at its offset (reportProgress keeps the start time there).
    private fun SongRequest.timestamp(): Long = offset

    /**
     * Decides whether the car sound and the prelude start again, using the progress records stored
     * per page. The car sound restarts when car sound is on, the car is valid, and either no
     * page-0 record exists or the car's timestamp is more than its duration past the stored
     * offset. Example: stored offset 1000, car timestamp 5000 and duration 3000 give 4000 > 3000,
     * so page 0 is rewritten with offset 5000.
     */
    private suspend fun checkCarAnimation(carAnim: CarAnimation) {
        var needStartHansheng = false
        var needStartPrelude = false
        val car = getRoomStateValue().carInfo

        if (getAudioSourceValue().carSoundOn() && car?.isValid() == true) {
            val f = requestPage(0)
            needStartHansheng = (f == null || (car.timestamp() - f.timestamp()) > car.duration())
        }
        // The prelude uses page 1 the same way, with the room's prelude time and duration.
        if (carAnim.hasPrelude()) {
            val f = requestPage(pageIndex = 1)
            needStartPrelude = (f == null || (getRoomStateValue().preludeTime() - f.timestamp()) > getRoomStateValue().preludeDuration())
        }
        val hanShengTimeAnchor: String? = car?.progress()?.toString()

        // A title message goes out only when at least one of the two restarts. The car message
        // goes out whenever a car exists and car effects are on.
        if (needStartHansheng || needStartPrelude) {
            if (needStartHansheng) {
                reportProgress(0, car!!.timestamp(), car.duration())
            }

            if (needStartPrelude) {
                reportProgress(1, getRoomStateValue().preludeTime(), getRoomStateValue().preludeDuration())
            }

            analytics.sendCarTitleMessage(
                currentSongRecord,
                needStartHansheng,
                needStartPrelude,
                hanShengTimeAnchor
            )
        }

        if (car != null && getAudioSourceValue().carEffectOn()) {
            analytics.sendCarMessage(getRoomStateValue(), currentSongRecord, needStartHansheng, hanShengTimeAnchor)
        }
    }

    /**
     * Returns the engine's enter code; start treats anything but 0 as a failure. The last argument
     * is 1 for rooms with player control and 0 otherwise.
     */
    private fun enterRoom(
        e: OkeLive,
        roomId: Int,
        userId: Long,
        userData: ByteArray
    ): Int {
        return e.enter(
            roomId,
            userId,
            userData,
            if (getRoomStateValue().hasPlayerControl()) 1L else 0L
        )
    }

    /**
     * The time source of the current song: the AIQA source for song type 8, the YouTube manager
     * for non-backup YouTube songs, else null. With null, getCurrentPosition falls back to the
     * other players.
     */
    private fun resolveSongSource(song: LiveCurrentSong): LiveTimeSource? {
        return when {
            song.songType == 8 -> aiqaSource
            song.isYouTube() && !song.isBackupsSong() -> youTubeManager
            else -> null
        }
    }

    /**
     * Only text and private chat messages are filtered, and only when the room enables filtering.
     * A message is returned unchanged when its content is empty, its sender is missing or "0", or
     * it has a sending user and the room skips self filtering. Any other message gets its content
     * replaced by the filter's output.
     */
    private fun filterMessageText(message: LiveMessage): LiveMessage {
        if ((message.type == MessageType.TEXT || message.type == MessageType.PRIVATE_CHAT) && getRoomStateValue().filterEnabled()) {
            if (message.content.isNullOrEmpty() || message.sendUserId.isNullOrEmpty() ||
                message.sendUserId == "0" || (message.hasSendUser() && getRoomStateValue().skipSelfFilter())
            ) {
                return message
            }
            return message.copy(content = BadWordMonitor.instance().filter(message.content))
        }
        return message
    }

    private suspend fun dispatchCarAnimation(carAnim: CarAnimation) {
        // Skipped animations are not emitted.
        if (carAnim.isSkipped()) return
        getMessageFlowValue().emit(carAnim)
    }

    /**
     * Created on the main dispatcher with the room's sing timeout. Callers suspend until the
     * manager exists.
     */
    internal suspend fun createYouTubeManager(song: RoomSong): YouTubeManager =
        withContext(Dispatchers.Main) {
            YouTubeManager.create(context, song, getLive(), liveInfo.value.ktvSingTimeout)
        }

    private fun dispatchMessage(message: LiveMessage) {
        // Dropped while the room is not connected.
        if (!isConnected()) return
        launchCoroutine { handleMessage(message) }
    }

    // Enter, honor and counted text messages go to the room's event flow for its pages.
    private suspend fun handleMessage(message: LiveMessage) {
        getMessageFlowValue().emit(message)
    }

    /**
     * Songs with source type 8 are decrypted from their cached file into the play path
     * SongCachePaths gives. Every other song is prepared by PlayerService from its track, and the
     * returned path is used.
     */
    private fun RoomSong.resolvePlayPath(): String {
        val path: String
        if (sourceType == 8) {
            // Cached songs of this type are decrypted into the play file first
            val source = SongCachePaths.cachedPath(this)
            path = SongCachePaths.playPath()
            File(source).decryptTo(File(path))
        } else {
            val track = LiveRoomMapper.toTrack(this)
            path = playerService().prepare(track)
        }
        return path
    }

    /**
     * Fills missing ids with usrId, the engine's sender id, and a usrId of 0 or less changes
     * nothing. A receiver of "0", or an empty receiver on an AI_QA server message, becomes usrId.
     * Otherwise a null sender becomes usrId. At most one of the two ids is filled per message.
     */
    private fun fillUserId(message: LiveMessage, usrId: Long): LiveMessage {
        var result = when {
            usrId <= 0L -> message
            (message.serverMsgType == ServerMsgType.AI_QA && message.rcvUserId.isNullOrEmpty()) ||
                    message.rcvUserId == "0" -> message.copy(rcvUserId = usrId.toString())
            message.sendUserId == null -> message.copy(sendUserId = usrId.toString())
            else -> message
        }
        // In test mode, messages are randomly replaced by and decorated as card messages
        if (!DebugConfig.isTestMode()) return result
        // Three of the ten values 0..9 are below 3, so about 30% of test messages are replaced by
        // one of five fixed card messages. A replacement that fails to parse keeps the filled
        // message.
        if ((0..9).random(Random) < 3) {
            val json = when ((0..4).random(Random)) {
                1 -> "{\"msgContent\":\"\u73ca\u745a\u536b\u58eb\u5361\",\"serverMsgType\":3,\"type\":0}"
                2 -> "{\"msgContent\":\"\u6d77\u9f9f\u5de1\u6e38\u5361\",\"serverMsgType\":3,\"type\":0}"
                3 -> "{\"msgContent\":\"\u51b0\u6e0a\u730e\u624b\u5361\",\"serverMsgType\":3,\"type\":0}"
                4 -> "{\"msgContent\":\"\u864e\u9cb8\u9738\u738b\u5361\",\"serverMsgType\":3,\"type\":0}"
                else -> "{\"msgContent\":\"\u6d6e\u6e38\u661f\u5c18\u5361\",\"serverMsgType\":3,\"type\":0}"
            }
            result = runCatching<LiveMessage> { GSON.fromJson(json, LiveMessage::class.java) }
                .onFailure { Timber.e(it, "fromJsonSafely") }
                .getOrNull() ?: return result
        }
        val content = result.content ?: return result
        val cardNames = arrayOf(
            "\u6d6e\u6e38\u661f\u5c18\u5361", "\u73ca\u745a\u536b\u58eb\u5361",
            "\u6d77\u9f9f\u5de1\u6e38\u5361", "\u51b0\u6e0a\u730e\u624b\u5361",
            "\u864e\u9cb8\u9738\u738b\u5361"
        )
        // A message naming one of the cards becomes a Burst message with the animation config as
        // its JSON. The image name uses the card's position plus one, so the first card gives
        // c1.png. Messages naming no card are returned as they are.
        val index = cardNames.indexOfFirst { content.contains(it) }.takeIf { it >= 0 } ?: return result
        val animConfig = buildMap {
            put("a", "0")
            put("b", "0")
            put("c", "")
            put("d", "http://cdn.example/android_apk/temp/KLiveTest/card.zip")
            put("d", "http://cdn.example/android_apk/temp/KLiveTest/card_web.zip")
            put("d", "http://cdn.example/android_apk/temp/KLiveTest/room_catch_card3.zip")
            put("h", URLEncoder.encode("id=1&cardId=1&isCatch=false&msg=cscs&roomId=57764", "UTF-8"))
            put("type", "2")
            put("e", "")
            put("f", "3")
            put("g", "1")
            put("h", "img=c" + (index + 1) + ".png")
        }
        return result.copy(serverMsgType = AnimType.Burst, json = GSON.toJsonTree(animConfig))
    }

    /**
     * An entrance effect only for levels that are not hidden, are above 0 and have an effect url;
     * null otherwise.
     */
    private fun buildEntranceInfo(roomUser: RoomUser): EntranceInfo? {
        val levelInfo = getLevelInfo(roomUser.level)
        return if (!levelInfo.isHidden && levelInfo.level > 0 && levelInfo.effectUrl.isNotEmpty()) {
            EntranceInfo(roomUser.userName, roomUser.userAvatar, levelInfo.title, levelInfo.effectUrl)
        } else {
            null
        }
    }

    /**
     * Starts the consumer of actionChannel, which runs queued scripts one at a time in the order
     * they were sent. It then resets the challenge state and starts the sound manager's load
     * listener, blocking until both are done, and starts the message-setting watchers.
     */
    private fun startWorkers() {
        // Runs the queued scripts one after another
        launchCoroutine {
            for (script in actionChannel) {
                script(this)
            }
        }
        launchJob {
            cacheLoader.value.clearState()
            soundManager.listenLoadComplete(scope)
        }
        startTasks()
    }

    // Keeps the message setting of [kind] current (AudioSource).
    private suspend fun runStartupTask(kind: Int) {
        // Suspends for as long as the kind's flow emits, writing each value into AudioSource.
        RoomMsgSet.getFlow(kind).collect { getAudioSourceValue().update(kind, it) }
    }

    private fun memberSync() = getAudioSourceValue()

    private var enterNoticeJob: Job? = null

    // Users entering close together are welcomed in one notice.
    private fun refreshMembers() {
        // Batches welcome notices: while a notice job waits, new entrants only collect in
        // giftCache. After 1.5 s the job takes and clears the collected users under the map's lock
        // and sends one enter message. Example: users entering at 0 s and 1 s are both welcomed by
        // the notice at 1.5 s, and a user entering at 2 s starts a new batch.
        if (enterNoticeJob?.isActive == true) return
        enterNoticeJob = launchCoroutine {
            delay(ENTER_NOTICE_DELAY_MS)
            val entered = LinkedHashMap<Long, TrackInfo>()
            synchronized(giftCache) {
                giftCache.forEach { (id, user) -> if (user != null) entered[id] = user }
                giftCache.clear()
            }
            if (entered.isNotEmpty()) analytics.sendEnterRoomMessage(entered)
        }
    }

    private fun startTasks() {
        // One watcher per message-setting kind; these are the kinds handleCardEvent writes.
        for (kind in arrayOf(0, 1, 2, 3, 100, 101)) {
            launchCoroutine { runStartupTask(kind) }
        }
    }

    // The notice's text goes to the room chat like any chat message.
    private fun showChatMessage(message: LiveMessage) = forwardToChat(message)

    // Opens the notice's page for a signed-in user.
    private fun showNotice(notice: LiveNoticeItem) {
        launchCoroutine(Dispatchers.Main) {
            com.app.hero.ui.webview.WebViewOfBrowseActivity.openUrlIfLoggedIn(notice.url)
        }
    }

    /**
     * Only LiveNoticeItem payloads are handled. Non-empty text goes to the chat, a type-1 notice
     * with a url opens its page, and the notice then goes to the event flow in every case.
     */
    private fun handleNotice(message: LiveMessage) {
        val notice = message.otherMsgContent as? LiveNoticeItem ?: return
        if (!message.content.isNullOrEmpty()) {
            showChatMessage(message)
        }
        val type = notice.type
        if (type != null && type == 1 && notice.url.isNotEmpty()) {
            showNotice(notice)
        }
        launchCoroutine { getMessageFlowValue().emit(notice) }
    }

    private fun emitResource(resource: LiveItem.Resource) {
        // Resources without both a name and a url are not emitted.
        if (resource.name.isNotEmpty() && resource.url.isNotEmpty()) {
            launchCoroutine { getMessageFlowValue().emit(resource) }
        }
    }

    private fun dispatchJson(message: LiveMessage) {
        // Messages without a JSON element are ignored.
        val json = message.otherMsgElement ?: return
        launchCoroutine {
            // Stops at the first handler that consumes the event
            for (handler in listeners) {
                if (handler.handle(LiveListeners.Callback.JsonCallback(json))) break
            }
        }
    }

    private fun emitText(message: LiveMessage) {
        if (!message.content.isNullOrEmpty()) {
            launchCoroutine { getMessageFlowValue().emit(LiveTextItem(message.content)) }
        }
    }

    private var audioSession: KtvMusicPlayer? = null

    private var voicePlayer: RoomSongLink? = null

    // 特殊房间时，把消息里的 RoomConfig 转发到消息流
    private fun forwardSongMessage(message: LiveMsg) {
        if (getRoomStateValue().isSpecialRoomType().not()) return
        (message.otherMsgContent as? RoomConfig)?.let {
            launchCoroutine {
                getMessageFlowValue().emit(it)
            }
        }
    }

    /**
     * Handles and/or sends a message according to its flag bits. It is handled locally when the
     * flag equals flagFirst exactly, or includes flagFirst and hasSendUser is true. It is sent
     * through the engine as UTF-8 JSON when the flag includes flagSecond, with null targets when
     * no ids are given. Exceptions are logged, not thrown.
     */
    override fun sendLiveMsg(
        msg: LiveMsg,
        flag: Int,
        vararg tgtIds: Long,
    ) {
        try {
            if (Flag(flag) == MessageSenderHolder.flagFirst || Flag(flag).checkFlags(MessageSenderHolder.flagFirst) && msg.hasSendUser()) {
                processLiveMessage(msg, flag)
            }

            if (Flag(flag).checkFlags(MessageSenderHolder.flagSecond)) {
                val s = toJson(msg)
                s?.toByteArray()?.let {
                    getLiveInstance().sendMsg(it, if (tgtIds.isEmpty()) null else tgtIds)
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "sendRoomMsg")
        }
    }

    /**
     * For the joined user, the local mic is muted and the change is reported. For anyone else,
     * that user's mic is set through lmAllMicMute with the flag inverted, because that call takes
     * "on" rather than "muted".
     */
    override fun setUserMute(mute: Boolean, userId: Long) {
        if (userId == getUserIdValue()) {
            getLiveInstance().setIsMute(mute)
            analytics.onUserMuted(getSessionKeyValue(), mute)
        } else {
            // 其他连麦用户的麦克风
            getLiveInstance().lmAllMicMute(!mute, userId)
        }
    }

    override fun kickUser(userId: Long) {
        observeCurrentSong().value?.let {
            getLiveInstance().acceptLm(it.iid, userId)
        }
    }

    override suspend fun awaitStart() {
        recorder?.resumeBGM()
    }

    // The sung song's lead-singer counters, which the room manager holds (roomInfo2; the
    // lead-singer page updates them there).
    private fun songStats(): app.live.LiveManager = app.live.LiveManager.getInstance()

    private val app.live.LiveManager.songCounters: com.app.hero.model.Counters get() = roomInfo2

    /**
     * Sets the engine's high-definition flag. Then, only when the challenge holds a song, it
     * zeroes the lead-singer counters and records a sing-start item: the record id for song type
     * 2, the song id otherwise. Finally it starts the sing: host sing for compere songs, main sing
     * for non-backup YouTube songs, plain sing otherwise.
     */
    override fun setHd(hd: Boolean) {
        getLiveInstance().setHighDefinition(hd)

        challengeController().state.value?.liveSong?.let { song ->
            songStats().songCounters.rank = 0
            songStats().songCounters.count = 0
            songStats().songCounters.total = 0

            // 演唱打点
            ObtaFenManager.getOrCreateCurrentItem().also { obtaFen ->
                if (song.songType == 2) {
                    obtaFen.recordId = song.songId
                } else {
                    obtaFen.songId = song.songId
                }
                obtaFen.optionType = OperationType.SINGSTART
                obtaFen.songType = song.songType
                obtaFen.songTime = song.songTime.toDouble()
                obtaFen.roomId = getRoomId().toString()
                ObtaFenManager.finishCurrentItem()
            }

            when {
                song.hostRole == HostRole.Compere -> getLiveInstance().startHostSing()
                song.isYouTube() && !song.isBackupsSong() -> getLiveInstance().startMainQCSing()
                else -> {
                    getLiveInstance().startSing()
                }
            }
        }
    }

    override fun priorityList(id: Long, filter: Boolean): Flow<PagingData<TrackInfo>> {
        // Pages the priority records of song id through the dao on the IO dispatcher, each page
        // mapped to its songs.
        return pagerFlow {
            liveDao.pagingByIid(id, filter)
        }.map { page ->
            page.map { it.song }
        }.flowOn(Dispatchers.IO)
    }

    override suspend fun awaitStop() {
        recorder?.stopBGM()
    }

    override suspend fun awaitPause() {
        recorder?.pause()
    }

    fun countSongsOfUser(uid: Long): Int {
        return getSongRecords().count { it.uid == uid }
    }

    override suspend fun getCurrentPosition(skipCurrentSong: Boolean): Float {
        // Fallback order: current song time (unless skipped), then session position, then voice
        // player position, then live instance position.
        return (if (!skipCurrentSong) observeCurrentSong().value?.let { resolveSongSource(it) }?.currentTime else null)
            ?: audioSession?.getCurrentPosition()?.toFloat()
            ?: voicePlayer?.getVolume()
            ?: getLiveInstance().position.toFloat()
    }

    override fun pinSong(iid: Long) {
        val current = getRoomCurrentSongFlow().value
        // Only the current song is skipped to the next; any other iid does nothing here.
        if (current != null && iid == current.iid) {
            getLiveInstance().nextSong()
        }
    }

    private val okeLiveMain: OkeLive get() = okeLiveLazy.value

    private val okeLiveRecord: OkeLive get() = okeLiveLazy.value

    private val keyLive: OkeLive get() = okeLiveLazy.value

    private val eqLive: OkeLive get() = okeLiveLazy.value

    private val amationOke: OkeLive get() = okeLiveLazy.value

    private val okeLiveBgm: OkeLive get() = okeLiveLazy.value

    private val buffer16kOke: OkeLive get() = okeLiveLazy.value

    private val liveMultiQueue: OkeLive get() = okeLiveLazy.value

    private val leadPublicOke: OkeLive get() = okeLiveLazy.value

    // The delegated settings and the names below are all the one engine made by okeLiveLazy.
    private val okeLive: OkeLive get() = okeLiveLazy.value

    private val okeLiveAmation: OkeLive get() = okeLiveLazy.value

    private val okeLiveBuffer16kOke: OkeLive get() = okeLiveLazy.value

    private val okeLivePublicLeadSong: OkeLive get() = okeLiveLazy.value

    private val highDefinitionLive: OkeLive get() = okeLiveLazy.value

    fun getLive(): OkeLive = okeLiveLazy.value

    // The saved magic value's slots ("voice|music|reverb|pitch|echo", SongVolumeState) as the
    // song start applies them: voice to the record volume, reverb to the reverb gain, pitch to the
    // key, echo to the amation volume.
    private val SongVolumeState.recordProperty: Float get() = voiceVolume
    private val SongVolumeState.reverbProperty: Float get() = reverbGain
    private val SongVolumeState.intSetting: Int get() = pitchShift
    private val SongVolumeState.amationVolume: Float get() = echoLevel

    private fun setRecordOkeProperty(value: Float) {
        recordVolume = value
    }

    private fun setReverbOkeProperty(value: Float) {
        reverbGain = value
    }

    /** The room session a song is ordered in: the room's type. */
    private fun getSessionType(): Int = liveInfo.value.roomType.value

    // The delegated OkeLive settings in declaration order; the accessors below pick theirs by index.
    private val delegatedProperties: Array<KProperty<*>>
        get() = arrayOf(
            ::recordVolume, ::reverbGain, ::key, ::eq, ::amationVolume, ::phoneMonitorOn, ::highDefinition,
            ::volumeScale, ::is16kBufOut, ::isLooping, ::useLeadSong, ::leadSongVolume, ::leadSongPublic,
        )

    /**
     * The current song. startRoomSong sets it, onRecvLyric replaces its lyric, and cleanup clears
     * it.
     */
    private val bubbleLazy = lazy { MutableStateFlow<RoomCurrentSong?>(null) }

    /**
     * Index 5 of delegatedProperties is phoneMonitorOn, so only that branch runs and the engine's
     * phone monitor is set to on. The other branches are the shared name switch that the accessors
     * below repeat with their own index.
     */
    override fun setPhoneMonitorOn2(on: Boolean) {
        // The OkeLive delegate picks its accessor by the name of the property it backs.
        val propertyName = delegatedProperties[5].name
        when (propertyName) {
            "phoneMonitorOn" -> okeLiveBgm.setPhoneMonitorOn(on)
            "volumeScale" -> okeLiveBgm.setVolumeScale(on as Float)
            "highDefinition" -> okeLiveBgm.setHighDefinition(on)
            "key" -> okeLiveBgm.setKey(on as Int)
            "recordVolume" -> {
                // In boost mode the record volume is raised by half, capped at 1.5.
                val volume = on as Float
                okeLiveBgm.setRecordVolume(if (VocalVolumeController.Companion.getInstance().isBoostEnabled() == true) (volume * 1.5f).coerceAtMost(1.5f) else volume)
            }
            "useLeadSong" -> okeLiveBgm.setUseLeadSong(on)
            "leadSongPublic" -> okeLiveBgm.setLeadSongPublic(on)
            "reverbGain" -> okeLiveBgm.setReverbGain(if (VocalVolumeController.Companion.getInstance().isBoostEnabled() == true) 0.58f else on as Float)
            "is16kBufOut" -> okeLiveBgm.set16kBufOut(on)
            "eq" -> Timber.w("[${delegatedProperties[5]}.name] unsupported yet~")
            "leadSongVolume" -> okeLiveBgm.setLeadSongVolume(on as Float)
            "amationVolume" -> okeLiveBgm.setAmationVolume(on as Float)
            "isLooping" -> okeLiveBgm.setLooping(on)
            else -> throw IllegalArgumentException("unsupported property " + delegatedProperties[5].name)
        }
    }

    override suspend fun awaitPlayAt(id: Int) {
        recorder?.playById(id)
    }

    override fun inviteUser(userId: Long) {
        val songId = observeCurrentSong().value?.iid ?: return
        val isSelf = getUserIdValue() == userId
        val type = !isSelf
        getLiveInstance().exitLm(songId, userId, type)
        if (isSelf) {
            analytics.onUserMuted(getSessionKeyValue(),(false))
        }
    }

    override fun resetState() {
        val songId = observeCurrentSong().value?.iid ?: return
        getLiveInstance().reqLm(songId)
    }

    override fun setAccompanyVolume(value: Float) {
        val song = getRoomCurrentSongFlow().value
        // Non-backup YouTube songs set the volume on the YouTube manager, and nothing happens
        // without one. All other songs set the engine's accompaniment volume.
        if (song != null && song.isYouTube && !isBackupsSong(song)) {
            youTubeManager?.setVolume2(value)
        } else {
            getLiveInstance().setAcommpanyVolume(value)
        }
    }

    override fun getPhoneMonitorOn2(): Boolean {
        // Index 5 is phoneMonitorOn, so this returns the engine's phone monitor flag.
        val propertyName = delegatedProperties[5].name
        val brewery = when (propertyName) {
            "phoneMonitorOn" -> okeLiveBgm.getPhoneMonitorOn()
            "volumeScale" -> okeLiveBgm.getVolumeScale()
            "highDefinition" -> okeLiveBgm.getHighDefinition()
            "key" -> okeLiveBgm.getKey()
            "recordVolume" -> okeLiveBgm.getRecordVolume()
            "useLeadSong" -> okeLiveBgm.getUseLeadSong()
            "leadSongPublic" -> okeLiveBgm.getLeadSongPublic()
            "reverbGain" -> okeLiveBgm.getReverbGain()
            "is16kBufOut" -> okeLiveBgm.is16kBufOut()
            "eq" -> 0.0f.apply {
                Timber.w("[${delegatedProperties[5]}.name] unsupported yet~")
            }

            "leadSongVolume" -> okeLiveBgm.getLeadSongVolume()
            "amationVolume" -> okeLiveBgm.getAmationVolume()
            "isLooping" -> okeLiveBgm.isLooping()
            else -> throw IllegalArgumentException("unsupported property " + delegatedProperties[5].name)
        }

        return (brewery as Boolean)
    }

    /**
     * Index 3 is eq, whose branch only logs, so the engine is not changed. The JVM name keeps this
     * function apart from the eq property's setter, which would have the same signature.
     */
    @JvmName("writeEq")
    fun setEq(f: Float) {
        val propertyName = delegatedProperties[3].name
        when (propertyName) {
            "phoneMonitorOn" -> eqLive.setPhoneMonitorOn(f as Boolean)
            "volumeScale" -> eqLive.setVolumeScale(f)
            "highDefinition" -> eqLive.setHighDefinition(f as Boolean)
            "key" -> eqLive.setKey(f as Int)
            "recordVolume" -> eqLive.setRecordVolume(if (VocalVolumeController.Companion.getInstance().isBoostEnabled() == true) (f * 1.5f).coerceAtMost(1.5f) else f)
            "useLeadSong" -> eqLive.setUseLeadSong(f as Boolean)
            "leadSongPublic" -> eqLive.setLeadSongPublic(f as Boolean)
            "reverbGain" -> eqLive.setReverbGain(if (VocalVolumeController.Companion.getInstance().isBoostEnabled() == true) 0.58f else f)
            "is16kBufOut" -> eqLive.set16kBufOut(f as Boolean)
            "eq" -> Timber.w("[${delegatedProperties[3]}.name] unsupported yet~")
            "leadSongVolume" -> eqLive.setLeadSongVolume(f)
            "amationVolume" -> eqLive.setAmationVolume(f)
            "isLooping" -> eqLive.setLooping(f as Boolean)
            else -> throw IllegalArgumentException("unsupported property " + delegatedProperties[3].name)
        }
    }

    override fun isPlaying(): Boolean {
        // Index 12 is leadSongPublic, so this returns the engine's lead-song-public flag.
        val propertyName = delegatedProperties[12].name
        val brewery = when (propertyName) {
            "phoneMonitorOn" -> leadPublicOke.getPhoneMonitorOn()
            "volumeScale" -> leadPublicOke.getVolumeScale()
            "highDefinition" -> leadPublicOke.getHighDefinition()
            "key" -> leadPublicOke.getKey()
            "recordVolume" -> leadPublicOke.getRecordVolume()
            "useLeadSong" -> leadPublicOke.getUseLeadSong()
            "leadSongPublic" -> leadPublicOke.getLeadSongPublic()
            "reverbGain" -> leadPublicOke.getReverbGain()
            "is16kBufOut" -> leadPublicOke.is16kBufOut()
            "eq" -> 0.0f.apply {
                Timber.w("[${delegatedProperties[12]}.name] unsupported yet~")
            }
            "leadSongVolume" -> leadPublicOke.getLeadSongVolume()
            "amationVolume" -> leadPublicOke.getAmationVolume()
            "isLooping" -> leadPublicOke.isLooping()
            else -> throw IllegalArgumentException("unsupported property " + delegatedProperties[12].name)
        }
        return brewery as Boolean
    }

    override suspend fun requestSong(target: LiveSong) {
        getLiveInstance().prioritySong(
            target.iid,
            getUserIdValue(),
            true,
            1
        )
    }

    override fun setLmOn(lmOn: Boolean){
        // Nothing happens without a current song.
        val songId = observeCurrentSong().value?.iid ?: return
        getLiveInstance().setLmSwitch(songId, getUserIdValue(), lmOn)
    }

    override suspend fun fetchNotice(): String {
        // A subset of the dao's pending ids, picked at random by the playback tracker.
        val tracker = getPlaybackTrackerValue()
        val ids = liveDao.getPendingIds()
        return tracker.pickRandomSubset(ids)
    }

    /**
     * The first positive duration is cached in volumeLevel and returned, without asking any
     * player again, until cleanup clears it for the next song. A result of zero or less is still stored but fails the check, so
     * the next call computes it again.
     */
    override val duration: Float get() {
        volumeLevel.takeIf { it > 0f }
            ?.let { return it }
        val song = observeCurrentSong().value
        val youTube = youTubeManager
        // The YouTube duration is used only when the song is YouTube, is not a backup song, and a
        // manager exists. Otherwise the audio session's duration is used, or the live
        // instance's duration if there is no session.
        val duration = if (song != null && song.isYouTube && !isBackupsSong(song) && youTube != null) {
            youTube.duration
        } else {
            (audioSession?.duration?.toFloat() ?: getLiveInstance().getDuration().toFloat())
        }
        return duration.also { volumeLevel = it }
    }

    fun readKey(): Int {
        // Index 2 is key, so this returns the engine's key, converted to Int through Number.
        val float = when (delegatedProperties[2].name) {
            "phoneMonitorOn" -> keyLive.getPhoneMonitorOn()
            "volumeScale" -> keyLive.getVolumeScale()
            "highDefinition" -> keyLive.getHighDefinition()
            "key" -> keyLive.getKey()
            "recordVolume" -> keyLive.getRecordVolume()
            "useLeadSong" -> keyLive.getUseLeadSong()
            "leadSongPublic" -> keyLive.getLeadSongPublic()
            "reverbGain" -> keyLive.getReverbGain()
            "is16kBufOut" -> keyLive.is16kBufOut()
            "eq" -> 0.0f.apply { Timber.w("[${delegatedProperties[2]}.name] unsupported yet~") }
            "leadSongVolume" -> keyLive.getLeadSongVolume()
            "amationVolume" -> keyLive.getAmationVolume()
            "isLooping" -> keyLive.isLooping()
            else -> throw IllegalArgumentException("unsupported property ${delegatedProperties[2].name}")
        }
        return (float as Number).toInt()
    }

    override fun setAmationVolume(f: Float) {
        // Index 4 is amationVolume, so the value goes to the engine's amation volume as given.
        val propertyName = delegatedProperties[4].name
        when (propertyName) {
            "phoneMonitorOn" -> amationOke.setPhoneMonitorOn(f as Boolean)
            "volumeScale" -> amationOke.setVolumeScale(f)
            "highDefinition" -> amationOke.setHighDefinition(f as Boolean)
            "key" -> amationOke.setKey(f as Int)
            "recordVolume" -> amationOke.setRecordVolume(if (VocalVolumeController.Companion.getInstance().isBoostEnabled() == true) (f * 1.5f).coerceAtMost(1.5f) else f)
            "useLeadSong" -> amationOke.setUseLeadSong(f as Boolean)
            "leadSongPublic" -> amationOke.setLeadSongPublic(f as Boolean)
            "reverbGain" -> amationOke.setReverbGain(if (VocalVolumeController.Companion.getInstance().isBoostEnabled() == true) 0.58f else f)
            "is16kBufOut" -> amationOke.set16kBufOut(f as Boolean)
            "eq" -> Timber.w("[${delegatedProperties[4]}.name] unsupported yet~")
            "leadSongVolume" -> amationOke.setLeadSongVolume(f)
            "amationVolume" -> amationOke.setAmationVolume(f)
            "isLooping" -> amationOke.setLooping(f as Boolean)
            else -> throw IllegalArgumentException("unsupported property " + delegatedProperties[4].name)
        }
    }

    /**
     * Maps stream events onto the action state. Stopped only changes a Connected state: to Playing
     * while the room is connected, else to Paused. InfoReceived applies the new room info and then
     * calls close, which stops the sing on the engine.
     */
    override fun onResult(result: StreamEvent) {
        when (result) {
            StreamEvent.Started -> getEventFlowValue().update { ActionState.Connected }
            StreamEvent.Stopped -> getEventFlowValue().update {
                if (it == ActionState.Connected) {
                    if (isConnected()) ActionState.Playing else ActionState.Paused
                } else it
            }

            is StreamEvent.StreamError -> getEventFlowValue().update { ActionState.Failed(result.throwable) }
            is StreamEvent.InfoReceived -> {
                updateLiveInfo(result.info)
                close()
            }
        }
    }

    override suspend fun awaitNext() {
        recorder?.pauseBGM()
    }

    override fun getRecordVolume2(): Float {
        // Index 0 is recordVolume, so this returns the engine's record volume.
        val float = when (delegatedProperties[0].name) {
            "phoneMonitorOn" -> okeLiveMain.getPhoneMonitorOn()
            "volumeScale" -> okeLiveMain.getVolumeScale()
            "highDefinition" -> okeLiveMain.getHighDefinition()
            "key" -> okeLiveMain.getKey()
            "recordVolume" -> okeLiveMain.getRecordVolume()
            "useLeadSong" -> okeLiveMain.getUseLeadSong()
            "leadSongPublic" -> okeLiveMain.getLeadSongPublic()
            "reverbGain" -> okeLiveMain.getReverbGain()
            "is16kBufOut" -> okeLiveMain.is16kBufOut()
            "eq" -> 0.0f.apply {
                Timber.w("[${delegatedProperties[0]}.name] unsupported yet~")
            }

            "leadSongVolume" -> okeLiveMain.getLeadSongVolume()
            "amationVolume" -> okeLiveMain.getAmationVolume()
            "isLooping" -> okeLiveMain.isLooping()
            else -> throw IllegalArgumentException("unsupported property ${delegatedProperties[0].name}")
        }
        return (float as Number).toFloat()
    }

    override fun setLooping2(on: Boolean) {
        // Index 9 is isLooping, so this sets the engine's looping flag.
        val propertyName = delegatedProperties[9].name
        when (propertyName) {
            "phoneMonitorOn" -> liveMultiQueue.setPhoneMonitorOn(on)
            "volumeScale" -> liveMultiQueue.setVolumeScale(on as Float)
            "highDefinition" -> liveMultiQueue.setHighDefinition(on)
            "key" -> liveMultiQueue.setKey(on as Int)
            "recordVolume" -> {
                val volume = on as Float
                liveMultiQueue.setRecordVolume(if (VocalVolumeController.Companion.getInstance().isBoostEnabled() == true) (volume * 1.5f).coerceAtMost(1.5f) else volume)
            }
            "useLeadSong" -> liveMultiQueue.setUseLeadSong(on)
            "leadSongPublic" -> liveMultiQueue.setLeadSongPublic(on)
            "reverbGain" -> liveMultiQueue.setReverbGain(if (VocalVolumeController.Companion.getInstance().isBoostEnabled() == true) 0.58f else on as Float)
            "is16kBufOut" -> liveMultiQueue.set16kBufOut(on)
            "eq" -> Timber.w("[${delegatedProperties[9]}.name] unsupported yet~")
            "leadSongVolume" -> liveMultiQueue.setLeadSongVolume(on as Float)
            "amationVolume" -> liveMultiQueue.setAmationVolume(on as Float)
            "isLooping" -> liveMultiQueue.setLooping(on)
            else -> throw IllegalArgumentException("unsupported property " + delegatedProperties[9].name)
        }
    }

    /**
     * Debounced by 750 ms.
     */
    override fun userPreview(limit: Int): Flow<List<TrackInfo>> = liveDao.getTracks(limit).debounce(750L)

    override fun updateAdmin(userId: String, addOrDel: Boolean) {
        // Adds the id to, or removes it from, the in-memory id set that updateItems also fills.
        if (addOrDel) getUserIdSet().add(userId)
        else getUserIdSet().remove(userId)
    }

    private val mPrivateApi: LiveRoomController? get() = liveRoomController

    private var aiQaManager: AIQAManager? = null

    private val closeableScope: CloseableScope get() = scope

    internal val userRepository: LiveUserCache get() = dataRepository

    override fun on16kBufOut(aBuf: ByteArray?, aBufSize: Int) {
        super.on16kBufOut(aBuf, aBufSize)
        // After the adapter's own handling, each non-empty 16k buffer goes to the AIQA manager,
        // when there is one.
        if (aBuf?.isNotEmpty() == true) {
            aiQaManager?.sendAudio(aBuf)
        }
    }

    /**
     * Needs both a song and a user; a missing operator becomes 0. Blocks while the controller and
     * the AIQA manager are told about the accepted user. When that user is the joined one, high
     * definition is turned off and this object is set again as the player listener.
     */
    override fun onAcceptLm(aSong: QueueSong?, aUser: QueueUser?, aByUser: QueueUser?) {
        val songId = aSong?.iid ?: return
        val userId = aUser?.userId ?: return
        val operatorUserId = aByUser?.userId ?: 0L
        Timber.d("onLmAccept $songId $userId by $operatorUserId")

        launchJob {
            val user = userRepository.getUserOrDefault(userId, null)
            mPrivateApi?.operateUser(user, operatorUserId)
            aiQaManager?.onSongRemoved(userId, operatorUserId, songId)
            if (isCurrentUser(userId)) {
                getLive().setHighDefinition(false)
                getLive().setOkePlayerListener(this@OkeLiveSdk)
            }

        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // On a transient or permanent focus loss, the room is exited unless the current song has
        // type 5 or 8. Without a current song nothing happens.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            getRoomCurrentSongFlow().value?.takeIf {
                it.songType != 5 && it.songType != 8
            }?.let {
                exitLive()
            }
        }
    }

    /**
     * Removes the song from the queue. When it was queued, the deletion is announced and the
     * counts refreshed, and the deletion is reported when the joined user made it.
     */
    override fun onDeleteSong(aSong: QueueSong?, aUser: QueueUser?) {
        val songId = aSong?.iid ?: return
        val operatorUserId = aUser?.userId ?: 0L
        Timber.i("onDeleteSong $songId")
        getSongRecords().removeFirst(songId)?.let {
            analytics.sendDeleteSongMessage(it, operatorUserId)
            startCountUpdates()
            if (isCurrentUser(operatorUserId)) {
                logManager.report(
                    operatorUserId,
                    getRoomId(),
                    RoomEvent.DeleteSong(it)
                )
            }
        }

    }

    /**
     * Removes the user everywhere. The cache entry is deleted while the caller waits, a kicked-off
     * notice goes out if the user is still known, and the current singer's mic is muted if it is
     * this user. Every queued song of the user is removed. When the joined user is the one
     * deleted, the action state becomes Closed after the base class has handled it.
     */
    override fun onDeleteUser(aDeledUser: QueueUser?, aUser: QueueUser?) {
        val userId = aDeledUser?.userId ?: return
        val operatorUserId = aUser?.userId ?: 0L
        Timber.i("onDeleteUser $userId by $operatorUserId")
        launchJob {
            userRepository.deleteUser(userId)
            val targetUserId = userRepository.getLiveUser(userId)
            if (targetUserId != null) {
                analytics.sendBeShotOffMessage(targetUserId, operatorUserId)
            }
            userRepository.clearCache(
                longArrayOf(userId)
            )
        }

        val finalState = getRoomCurrentSongFlow().value?.takeIf { it.uid == userId }
        if (finalState != null) {
            muteUser(finalState.uid)
        }
        getSongRecords().removeIf { it.uid == userId }
        startCountUpdates()
        super.onDeleteUser(aDeledUser, aUser)
        if (isCurrentUser(userId)) {
            getEventFlowValue().update {
                ActionState.Closed
            }
        }
    }

    /**
     * Marks the room disconnected and gives up audio focus. Idle becomes Connecting, Closed stays
     * Closed, and every other state becomes Paused. The challenge and queue are cleared and the
     * current singer's mic is muted.
     */
    override fun onDisConnected() {
        Timber.i("onDisConnected")
        setConnected(false)
        audioFocusManager.abandon()

        getEventFlowValue().update {
            when (it) {
                ActionState.Idle -> {
                    ActionState.Connecting
                }

                ActionState.Closed -> {
                    ActionState.Closed
                }

                else -> {
                    ActionState.Paused
                }
            }
        }
        getCacheLoaderValue().clearState()
        getSongRecords().clear()
        muteUser(currentSongFlow.value?.uid ?: 0L)

        // lastTime holds the time of the previous enter, failure or disconnect, and the difference
        // is reported as the time since then. Example: a previous 10 000 and a current 25 000 give
        // 15 000 ms.
        val current = getSettingsValue().lastTime()
        getSettingsValue().setLastTime(System.currentTimeMillis())
        val result = getSettingsValue().lastTime() - current
        logManager.report(
            getUserIdValue(),
            getRoomId(),
            RoomEvent.Disconnected(
                result,
                getRoomStateValue().summary()
            )
        )

        logManager.logEvent(AnalyticsLogger.Event.Disconnected) {
            put(AnalyticsLogger.Key.ROOM_ID, getRoomId())
        }
        super.onDisConnected()
    }

    /**
     * Marks the room connected, takes audio focus unless it is already held, sets Playing and
     * applies the main volume to the engine's listener volume. The current song's car animation is
     * checked (only when car sound or effect is on) and then emitted.
     */
    override fun onEnterSuccess() {
        Timber.i("onEnterSuccess")
        setConnected(true)
        if (!audioFocusManager.isHeld()) {
            audioFocusManager.request(this)
        }
        getEventFlowValue().update {
            ActionState.Playing
        }
        getLive().setListenerVolume(mainVolume)

        launchCoroutine {
            val state = CarAnimation(
                time = System.currentTimeMillis(),
                song = getRoomCurrentSongFlow().value?.let { getSongRecords().get(it.iid) },
            )
            Timber.i("onEnterSuccess $state")
            if (getAudioSourceValue().carSoundOn() || getAudioSourceValue().carEffectOn()) {
                checkCarAnimation(state)
            }
            dispatchCarAnimation(state)

        }
        val current = getSettingsValue().lastTime()
        getSettingsValue().setLastTime(System.currentTimeMillis())
        val result = getSettingsValue().lastTime() - current
        logManager.report(
            getUserIdValue(),
            getRoomId(),
            RoomEvent.EnterSuccess(
                result,
                getRoomStateValue().summary()
            )
        )

        logManager.logEvent(AnalyticsLogger.Event.EnterSuccess) {
            put(AnalyticsLogger.Key.ROOM_ID, getRoomId())
        }

        super.onEnterSuccess()
    }

    override fun onExitLm(aSong: QueueSong?, aUser: QueueUser?, aByUser: QueueUser?) {
        val songId = aSong?.iid ?: return
        val userId = aUser?.userId ?: return
        val operatorUserId = aByUser?.userId ?: 0L
        Timber.d("onLmExit $songId $userId $operatorUserId")

        // Blocking. The lambda lets the controller resolve the operator's user by id through the
        // same cache.
        launchJob {
            val user = userRepository.getUserOrDefault(userId, null)
            // The lambda gives the user who ended the link mic (the mic notice names them).
            mPrivateApi?.operateUserAsync(user, operatorUserId) {
                userRepository.getUserOrDefault(it, null)
            }
            aiQaManager?.onSongAssigned(userId, operatorUserId, songId)
        }
    }

    /**
     * Codes 1 and 2 report a failure with the time since the last recorded event. Code 3 records a
     * sing end with sing time -1 for the joined user's own current song, and returns without
     * emitting when the song is someone else's. Every other path emits the code and message to the
     * error flow as an ApiException.
     */
    override fun onFailed(c: Int, d: String?) {
        Timber.i("onFailed $c $d")
        when (c) {
            1, 2 -> {
                val current = getSettingsValue().lastTime()
                getSettingsValue().setLastTime(System.currentTimeMillis())
                val result = getSettingsValue().lastTime() - current
                logManager.report(
                    getUserIdValue(),
                    getRoomId(),
                    RoomEvent.Failed(
                        result,
                        getRoomStateValue().summary()
                    )
                )
            }

            3 -> {
                val currentSongRecord = currentSongFlow.value
                if (currentSongRecord != null) {
                    if (!currentSongRecord.isSelf()) return
                    val obtaFenCollector = ObtaFenManager.getOrCreateCurrentItem()
                    if (currentSongRecord.songType == 2) {
                        obtaFenCollector.recordId = currentSongRecord.songId
                    } else {
                        obtaFenCollector.songId = currentSongRecord.songId
                    }
                    obtaFenCollector.optionType = OperationType.SINGEND
                    obtaFenCollector.songType = currentSongRecord.songType
                    obtaFenCollector.songTime = currentSongRecord.songTime.toDouble()
                    obtaFenCollector.singTime = -1.0
                    obtaFenCollector.roomId = getRoomId().toString()
                    ObtaFenManager.finishCurrentItem()
                }
            }
        }
        closeableScope.launch {
            errorChannel.emit(Payable(c, d))
        }
    }

    override fun onGetSongModeIsSys(aSong: QueueSong?): Boolean {
        // Unknown or unparsable songs count as not in system mode.
        return aSong?.let {
            toRoomSong(it)?.checkSongMode()
        } ?: false
    }

    override fun onGiveupSing(aSong: QueueSong?) {
        val songId = aSong?.iid ?: return
        Timber.i("onGiveUpSing")
        // Only a song still in the queue is announced as given up and, for the joined user,
        // reported.
        getSongRecords().removeFirst(songId)?.let {
            analytics.sendGiveUpSongMessage(it)
            startCountUpdates()
            if (isSelf(it)) {
                logManager.report(
                    getUserIdValue(),
                    getRoomId(),
                    RoomEvent.GiveUp(
                        it,
                        getSettingsValue()
                    )
                )
            }
        }
    }

    /**
     * The engine reports "on", and the mute state is its inverse. A mute of all applies locally
     * only for a participator and updates the controller in every case. A targeted mute applies
     * locally only when the target is the joined user.
     */
    override fun onLmAllMicMute(aOpUser: QueueUser?, aUser: QueueUser?, on: Boolean, isAll: Boolean) {
        Timber.d("onLmAllMicMute ${aUser?.userId} ${!on} ${aOpUser?.userId}")
        val isMuted = !on
        val userId = aUser?.userId

        if (isAll) {
            // Global mute toggle
            val shouldMuteLocal = mPrivateApi?.state?.value?.role == LinkRole.Participator
            if (shouldMuteLocal) {
                getLive().setIsMute(isMuted)
            }
            mPrivateApi?.setMute(isMuted)
        } else {
            // Targeted mute: only the affected user should react
            if (isCurrentUser(userId)) {
                getLive().setIsMute(isMuted)
            }
        }
    }

    /**
     * A second OkeLive built from the context with emulate off, separate from the engine
     * okeLiveLazy creates.
     */
    internal val live by lazy { 
        OkeLive(context).apply { this.emulate = false }
    }

    private val carAnimLazy = lazy { SettingsModel() }

    private val lazyCallbacks = lazy { songRecords }

    /**
     * Logs the switch and hands the song id and its new switch value to the link-mic controller.
     * Songs toRoomSong cannot resolve are ignored.
     */
    override fun onLmSwitch(aSong: QueueSong?, aUser: QueueUser?) {
        aSong ?: return
        val iid = aSong.iid.toLong()
        val on = aSong.lmSwitch
        val from = aUser?.userId
        val cur = toRoomSong(aSong) ?: return
        AppLog.info("[AIQA-LM][ack] onLmSwitch iid=$iid, on=$on, by=$from, currIid=${cur.iid}, currSongType=${cur.songType}, currMicType=${cur.micType}, currOpenAiQAWebLM=${cur.isOpenAiQAWebLM}")
        chatSink?.setLmSwitch(iid, on)
    }

    override fun onMoveSong(iid: Long, usrId: Long, tgtIdx: Int) {
        AppLog.info("onMoveSong $iid $usrId $tgtIdx")
        // An iid not in the queue does nothing.
        val cc = getSongRecords().moveToIndex(iid, tgtIdx) ?: return
        analytics.sendMoveSongMessage(cc)
        startCountUpdates()
        if (isCurrentUser(usrId)) {
            val d = logManager
            d.report(usrId, getRoomId(), RoomEvent.MoveSong(cc))
        }
    }

    /**
     * Removes the ended song, announces it, refreshes the counts and tells the listeners. For the
     * joined user's own song, it also resets the challenge and reports the song. cleanup runs for
     * the iid whether or not the song was queued.
     */
    override fun onNextSong(aSong: QueueSong?, aUser: QueueUser?) {

        val iid = aSong?.iid?.toLong() ?: return
        val currId = aUser?.userId.let { it ?: 0L }
        AppLog.info("onNextSong $iid $currId")
        val cc = getSongRecords().removeByKey(iid)
        var willClearAll = false
        if (cc != null) {
            analytics.sendOverSongMessage(cc, currId)
            startCountUpdates()
            updateSingingStatus(cc)
            if (isSelf(cc)) {
                getCacheLoaderValue().reset()
                val delegate = logManager
                delegate.report(getUserIdValue(), getRoomId(), RoomEvent.SongNext(cc, getSettingsValue(), currId.takeIf { 0L < it }))
            }
            // AIQA results are cleared when someone else skipped the joined user's song and that
            // operator is owner or manager. Example: joined user 7 sings and manager 9 skips; 9 >
            // 0, 9 != 7 and 9 is admin, so ClearAll is emitted after cleanup. If 7 skipped it,
            // nothing is emitted.
            willClearAll = isSelf(cc) && 0L < currId && cc.uid != currId && getUserProfile(currId.toString()).isAdmin
        }
        cleanup(iid)
        if (willClearAll) {
            launchCoroutine { getMessageFlowValue().emit(AIQAAction.ClearAll) }
        }
    }

    override fun onOkePlayerStateChange(state: OkePlayerState) {
        super<PlayerStateListener>.onOkePlayerStateChange(state)
        if (state == OkePlayerState.Close) {
            // On Close, the engine position is saved. For the joined user's song, a sing-end
            // record with the measured sing time is finished.
            val position = getLiveInstance().getPosition().toInt()
            getSettingsValue().updatePosition(position)
            val currentSong = getRoomCurrentSongFlow().value
            currentSong?.let { s->
                if (isSelf(s)) {
                    val obtaFenManager = ObtaFenManager
                    val obtaFenItem = obtaFenManager.getOrCreateCurrentItem()
                    if (s.songType == 2) {
                        obtaFenItem.recordId = s.songId
                    } else {
                        obtaFenItem.songId = s.songId
                    }
                    obtaFenItem.optionType = OperationType.SINGEND
                    obtaFenItem.songType = s.songType
                    obtaFenItem.songTime = s.songTime.toDouble()
                    obtaFenItem.singTime = getSettingsValue().singTime.toDouble()
                    obtaFenItem.roomId = getRoomId().toString()
                    obtaFenManager.finishCurrentItem()
                }
            }
        } else if (state == OkePlayerState.Play) {
            // On Play, saved tuning is applied while the caller waits. A link-mic participator
            // gets the values stored under "0" with the compere flag off and no phone monitor.
            // Anyone else gets the values for the current song, and the phone monitor follows the
            // headset.
            launchJob {
                val lmState = this@OkeLiveSdk.state?.value
                val participating = lmState?.role?.let { it == LinkRole.Participator } ?: false
                val cfg = if (participating) {
                    setPhoneMonitorOn2(false)
                    MagicValueHelper.getMagicValue(
                        false,
                        "0"
                    )
                } else {
                    setPhoneMonitorOn2(KAudio.isHeadSetOn())
                    MagicValueHelper.getMagicValue(
                        getRoomCurrentSongFlow().value?.micType == HostRole.Compere,
                        getRoomCurrentSongFlow().value?.songId
                    )
                }
                // AIQA songs play with the accompaniment at 0.
                if(getRoomCurrentSongFlow().value?.micType != HostRole.AIQA){
                    setAccompanyVolume(cfg.musicVolume)
                }else{
                    setAccompanyVolume(0.00f)
                }
                setRecordOkeProperty(cfg.recordProperty)
                setReverbOkeProperty(cfg.reverbProperty)
                applyIntSetting(cfg.intSetting)
                setAmationVolume(cfg.amationVolume)
                val liveInstance = getLive()
                // A participator's mute follows its link-mic state. Otherwise the engine is muted
                // unless the song is the joined user's, is a backup song, or the room allows
                // YouTube singing. Both paths end with onRecordIsOpend.
                val ls = this@OkeLiveSdk.state?.value?.takeIf { it.role == LinkRole.Participator }
                if(ls != null){
                    liveInstance.setIsMute(ls.isUserMuted())
                    onRecordIsOpend()
                    return@launchJob
                }
                liveInstance.setIsMute(getRoomCurrentSongFlow().value?.let {
                    !(isSelf(it) || isBackupsSong(it) || getRoomStateValue().isYtSingEnabled)
                } == true)
                onRecordIsOpend()
            }
            // The BGM player is synced one second after Play, without blocking.
            scope.launch {
                delay(1000L)
                recorder?.sync()
            }
        }
    }

    /**
     * As used here, f is the song iid, h the user who prioritized it and g its new index, and
     * count is only logged. The move and the saved priority always happen. The message goes out
     * only when the audio source is active, the song is the joined user's, or the joined user gave
     * the priority.
     */
    override fun onPrioritySong(f: Long, h: Long, g: Int, count: Short) {
        AppLog.info("onPrioritySong $f $h $g ${count.toInt()}")
        launchJob {
            val song = getSongRecords().moveToIndex(f, g) ?: return@launchJob
            liveDao.setPriorities(f, longArrayOf(h))
            if (getAudioSourceValue().isActive() || isSelf(song) || isCurrentUser(h)) {
                val user = fetchSongForUser(dataRepository, h)
                if (user != null) {
                    getAnalytics().sendPriorityMessage(song, user)
                }
            }
        }
    }

    override fun onRecvLyric(c: ByteArray?) {
        AppLog.info("onRcvLyric")
        c ?: return
        // Parses the received lyric for the current song and replaces its lyric type and lines.
        // Nothing happens without a current song or when parsing gives null.
        launchJob {
            val currentLiveInfo = getRoomCurrentSongFlow()
            val current = currentLiveInfo.value ?: return@launchJob
            val result = with(LyricShareHelper) { current.parseLyric(c) }
            result?.let {
                val (index, lyrics) = it
                currentLiveInfo.update { currentSong ->
                    currentSong?.copy(_lrcType = index, lyric = lyrics)
                }
            }
        }
    }

    /**
     * Decodes the bytes as UTF-8 JSON and fills missing ids with the sending user's id; a missing
     * user gives 0, which fillUserId ignores. The message is then handled with the Second flag.
     * Messages that fail to parse are logged and dropped.
     */
    override fun onRecvMsg(aMsg: ByteArray?, aUser: QueueUser?) {
        val flag = aUser?.userId.let { it ?: 0L }
        AppLog.info("onRcvMsg $flag")
        aMsg ?: return
        try {
            val rawMessageString = aMsg.decodeToString()
            AppLog.infoLazy { rawMessageString }
            val message = runCatching<LiveMessage> { GSON.fromJson(rawMessageString, LiveMessage::class.java) }
                .onFailure { AppLog.error(it, "fromJsonSafely") }
                .getOrNull()
            val e = message?.let { fillUserId(it, flag) }
            if(e == null)   return
            processLiveMessage(e, LiveSdkFacade.Second.flag)
        } catch (e: Exception) {
            AppLog.error(e, "onRcvMsg")
        }
    }

    override fun onReqLm(aSong: QueueSong?, aUser: QueueUser?) {
        val iid = aSong?.iid?.toLong() ?: return
        val usrId = aUser?.userId.let { it ?: 0L }
        AppLog.verbose("onLmRequest $iid $usrId")
        // Blocking. The requesting user is passed to the controller's removeUser, and the request
        // is passed to the mixer's onSongSelected.
        launchJob {
            val user = fetchSongForUser(dataRepository, usrId)
            user?.let { liveRoomController?.removeUser(it) }
            mixer?.onSongSelected(usrId, iid)
        }
    }

    /**
     * The room's event flow for pages; getMessageFlowValue emits into this same flow.
     */
    private val effectStateFlow: SharedFlow<LiveEvent> get() = giftLazy.value.asSharedFlow()

    // The room's priority (honor) votes in total.
    private val volumeFlow: Flow<Int> = liveDao.observeTotal().map { it ?: 0 }

    override val hostBgMusicDao: ChatRecordStore
        get() = delegate.hostBgMusicDao

    /**
     * Index 0 puts the song at the head; any other index inserts it at that place. A restored song
     * only announces the restore. A new one is announced, and when the joined user ordered it, it
     * is reported and, if the room logs song adds, also logged.
     */
    override fun onSongAdd(aSong: QueueSong, aIndex: Int, isRestore: Boolean) {
        AppLog.log("onSongAdd ${aSong.iid} ${aSong.userId} $aIndex")
        val rsong = toRoomSong(aSong) ?: return
        val songId = aSong.iid
        if (aIndex == 0) {
            getSongRecords().addFirst(songId, rsong)
        } else {
            getSongRecords().add(songId, rsong, aIndex)
        }
        startCountUpdates()
        if (isRestore) {
            analytics.sendRestoreHonorMessage(rsong)
        } else {
            analytics.sendAddSongMessage(rsong)
            if (isSelf(rsong)) {
                logManager.report(getUserIdValue(), getRoomId(), RoomEvent.SongAdded(rsong))
                if (liveState().logsSongAdd()) {
                    logManager.logEvent(AnalyticsLogger.Event.SongAdd) {
                        put(AnalyticsLogger.Key.ROOM_ID, getRoomId())
                    }
                }
            }
        }
    }

    /**
     * Replaces the whole queue with the engine's list, dropping songs that cannot be resolved,
     * while the listed singers' cached users are force-cleared in parallel. A null list empties
     * the queue.
     */
    override fun onSongListChanged(queueSongs: Array<out QueueSong>?) {
        AppLog.log("onSongListChanged")
        launchCoroutine {
            getSongRecords().sync()
            launch {
                queueSongs?.let { list ->
                    userRepository.clearCache(list.map { it.userId }.toLongArray(), true)
                }
            }
            val songs = queueSongs?.mapNotNull { toRoomSong(it) } ?: emptyList()
            getSongRecords().setAll(songs)
            startCountUpdates()
        }
    }

    /**
     * The engine names the next singer. For the joined user's own queued song, the countdown
     * starts at once, or after the server confirms when the room requires it. A failed
     * confirmation gives up the sing and shows the error, or a generic error when it has no text.
     */
    override fun onSpecifySing(aSong: QueueSong?) {
        aSong ?: return
        val songId = aSong.iid
        AppLog.log("onSpecifySing")
        val rsong = getSongRecords().get(songId) ?: return
        analytics.sendWaitSongMessage(rsong)
        if (isSelf(rsong)) {
            if (liveState().confirmsSpecifySing()) {
                launchCoroutine {
                    val r = repository.checkBeginSingSong(getRoomId(), getUserIdValue())
                    if (r.isSuccess) {
                        challenge.startCountdown(rsong)
                    }
                    r.exceptionOrNull()?.let { error ->
                        resetSing()
                        val errMsg = error.localizedMessage.orEmpty().ifEmpty {
                            context.getString(R.string.error_unknown)
                        }
                        challenge.showTips(rsong, errMsg)
                    }
                }
            } else {
                challenge.startCountdown(rsong)
            }
            logManager.report(getUserIdValue(), getRoomId(), RoomEvent.SpecifySing(rsong))
        }
    }

    override fun onSpecifySingTiemout(aSong: QueueSong?) {
        aSong ?: return
        val songId = aSong.iid
        AppLog.log("onSpecifySingTimeout")
        // The timed-out song is removed and announced. For the joined user, the challenge state is
        // also cleared.
        val rsong = getSongRecords().remove(songId) ?: return
        analytics.sendSongAbandonedMessage(rsong)
        startCountUpdates()
        if (isSelf(rsong)) {
            challenge.clearState()
            logManager.report(getUserIdValue(), getRoomId(), RoomEvent.SpecifySingTimeout(rsong))
        }
    }

    /**
     * A song with link-mic slots is skipped while a link-mic controller already exists. Otherwise
     * key is reset to 0, the start is announced, room info is updated for the song, and
     * startRoomSong is launched without waiting. The singer's cached user is refreshed in
     * parallel.
     */
    override fun onStartSing(aSong: QueueSong) {
        AppLog.log("onStartSing ${aSong.iid}")
        val rsong = toRoomSong(aSong) ?: return
        if (aSong.maxLmCount > 0 && chatSink != null) {
            return
        }

        key = 0

        analytics.sendStartSongMessage(rsong)
        liveInfo.update { it.from(liveState(), rsong) }
        launchCoroutine {
            startRoomSong(aSong, this@OkeLiveSdk, rsong)
        }
        launchCoroutine {
            userRepository.clearCache(longArrayOf(aSong.userId), true)
        }
        if (isSelf(rsong)) {
            challenge.clearState()
        }

        if (isSelf(rsong)) {
            val (resW, resH) = DeviceInfo.resolution()
            logManager.report(getUserIdValue(), getRoomId(), RoomEvent.SingStarted(rsong, currentSongRecord, resW, resH))
            logManager.logEvent(AnalyticsLogger.Event.StartSing) {
                put(AnalyticsLogger.Key.ROOM_ID, getRoomId())
                put(AnalyticsLogger.Key.SONG_ID, songKey(rsong))
            }
        }
    }

    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        // Lifecycle events go to the AIQA source when there is one, else to the YouTube manager.
        val exactRecorder: LifecycleEventObserver? = aiqaSource ?: youTubeManager
        exactRecorder?.onStateChanged(source, event)
    }

    /**
     * The gift listener may take over the end notice; the over message is sent unless it returns
     * true. cleanup runs for the iid even when the song is no longer queued.
     */
    override fun onStopSing(aSong: QueueSong?) {
        aSong ?: return
        val songId = aSong.iid
        AppLog.log("onStopSing")
        val rsong = getSongRecords().remove(songId)
        if (rsong != null) {
            if (giftListener?.onSingStopped(rsong, currentSongRecord.uid) != true) {
                analytics.sendOverSongMessage(rsong)
            }
            startCountUpdates()
            updateSingingStatus(rsong)
            if (isSelf(rsong)) {
                logManager.report(getUserIdValue(), getRoomId(), RoomEvent.SingStopped(rsong, currentSongRecord))
            }
        }
        cleanup(songId)
    }

    /**
     * Users the cache cannot resolve are ignored. With member sync on, the user joins the current
     * welcome batch.
     */
    override fun onUserEnter(aUser: QueueUser) {
        AppLog.log("onUserEnter ${aUser.userId}")
        launchCoroutine {
            val user = userRepository.updateUser(aUser) ?: return@launchCoroutine
            if (memberSync().isEnabled()) {
                synchronized(giftCache) {
                    giftCache.put(aUser.userId, user)
                }
                refreshMembers()
            }
            aiqaSource?.onUserEnter(user.uid)
        }
    }

    override fun onUserExit(aUser: QueueUser?) {
        aUser ?: return
        val uid = aUser.userId
        AppLog.log("onUserExit $uid")
        launchCoroutine {
            userRepository.deleteUser(uid)
            userRepository.clearCache(longArrayOf(uid), true)
            synchronized(giftCache) {
                giftCache.remove(uid)
            }
            // When the leaver still has queued songs, the queue version is bumped so queue
            // observers get a new value.
            if (com.app.hero.model.containsUser(getSongRecords(), uid)) {
                queueFlow.update {
                    it.copy(version = System.nanoTime())
                }
            }
            aiqaSource?.onUserLeft(uid)
        }
        super.onUserExit(aUser)
    }

    override fun onUserListChanged(queueUsers: Array<out QueueUser>?) {
        AppLog.log("onUserListChanged")
        // A null list replaces the users with an empty list.
        val users = queueUsers ?: emptyArray<QueueUser>()
        launchCoroutine {
            userRepository.replaceUsers(arrayOf(*users))
        }
    }

    /**
     * YouTube songs without their own accompaniment report the YouTube manager's volume, or 0
     * without one. All others report the engine's accompaniment volume.
     */
    override fun accompanyVolume(): Float {
        val current = currentSongFlow.value
        return if (current != null && current.isYouTube() && !hasAccompany(current)) {
            youTubeManager?.getVolume2() ?: 0f
        } else {
            okeLive.acommpanyVolume
        }
    }

    /**
     * Restarts the vote-count flow on each errorText value.
     */
    override fun volumeChanges(): Flow<Int> = errorText.flatMapLatest { volumeFlow }

    /**
     * Created in start: two channels for dual-channel rooms, else one, and registered with the
     * script engine. endSession exits and releases the engine only when this has been initialized.
     */
    private val lazyScheduler = lazy {
        (LiveScriptScheduler(
            if (getRoomStateValue().isDualChannel()) 2 else 1,
            this
        ).also { getEngine().addScheduler(it) })
    }

    /**
     * The song's stream link. cleanup and endSession call prepare on it before dropping it.
     */
    private var liveSession: RoomSongLink? = null

    private val audioLazy = lazy { PlaybackTracker() }

    private val giftLazy = lazy { MutableSharedFlow<LiveEvent>() }

    /**
     * 获取当前用户正在唱的歌曲
     */
    override fun findSongByUser(userId: String): LiveSong? {
        //当前用户正在唱的歌
        return songRecords.firstOrNull { it.userId == userId }
    }

    // Reads the OkeLive setting named by the delegated property.
    override val isHighDefinition: Boolean
        get() {
            // Index 6 is highDefinition, so this returns the engine's flag; switchMode writes its
            // inverse.
            val live = highDefinitionLive
            val property = delegatedProperties[6]
            return when (property.name) {
                "useLeadSong" -> live.getUseLeadSong()
                "is16kBufOut" -> live.is16kBufOut()
                "volumeScale" -> live.getVolumeScale()
                "reverbGain" -> live.getReverbGain()
                "amationVolume" -> live.getAmationVolume()
                "isLooping" -> live.isLooping()
                "eq" -> {
                    Logger.i("[$property.name] unsupported yet~")
                    0f
                }
                "key" -> live.getKey()
                "highDefinition" -> live.getHighDefinition()
                "leadSongPublic" -> live.getLeadSongPublic()
                "recordVolume" -> live.getRecordVolume()
                "leadSongVolume" -> live.getLeadSongVolume()
                "phoneMonitorOn" -> live.getPhoneMonitorOn()
                else -> throw IllegalArgumentException("unsupported property ${property.name}")
            } as Boolean
        }

    /**
     * Stores the volume for the player control and sets the engine's listener volume only when it
     * differs. The volume is also passed to the song link and the sound manager.
     */
    override suspend fun setMainVolume(volume: Float) {
        mainVolumeHolder.value = volume
        if (getLiveInstance().getListenerVolume() != volume) {
            getLiveInstance().setListenerVolume(volume)
        }
        liveSession?.setVolume(volume)
        soundManager.setMainVolume(volume)
    }

    override suspend fun sendTextToUsers(
        text: String,
        userIds: List<Long>,
        syncTime: Boolean
    ) {
        // Nothing is sent before start has set the joined user. With syncTime, the comment carries
        // the playback position, skipping the current song's own time source; otherwise it carries
        // 0.
        if (isInvalidSong(currentSongRecord)) return
        analytics.sendComment(
            currentSongRecord,
            text,
            userIds,
            if (syncTime) getCurrentPosition(true) else 0f
        )
    }

    override fun getProfile(usrId: String): UserRole {
        // The owner wins over manager; any other id, an unknown one included, is a member.
        return when {
            getRoomStateValue().creatorUserId == usrId -> UserRole.OwnerRole
            getRoomStateValue().managers.any { it.userId == usrId } -> UserRole.ManagerRole
            else -> UserRole.MemberRole
        }
    }

    override suspend fun sendText(text: String) {
        if (isInvalidSong(currentSongRecord)) return
        analytics.sendChatMessage(currentSongRecord, text, MessageType.TEXT)
    }

    // Writes the value to the OkeLive setting named by the delegated property.
    override fun applyIntSetting(value: Int) {
        // Index 2 is key, so the value is written as the engine's key.
        val liveKey = keyLive
        val property = delegatedProperties[2]
        when (property.name) {
            "key" -> liveKey.setKey(value)
            "eq" -> Logger.i("[$property.name] unsupported yet~")
            "reverbGain" -> liveKey.setReverbGain(if (VocalVolumeController.getInstance().isBoostEnabled()) 0.58f else value as Float)
            "recordVolume" -> liveKey.setRecordVolume(if (VocalVolumeController.getInstance().isBoostEnabled()) ((value as Float) * 1.5f).coerceAtMost(1.5f) else value as Float)
            "is16kBufOut" -> liveKey.set16kBufOut(value as Boolean)
            "leadSongPublic" -> liveKey.setLeadSongPublic(value as Boolean)
            "highDefinition" -> liveKey.setHighDefinition(value as Boolean)
            "leadSongVolume" -> liveKey.setLeadSongVolume(value as Float)
            "volumeScale" -> liveKey.setVolumeScale(value as Float)
            "amationVolume" -> liveKey.setAmationVolume(value as Float)
            "phoneMonitorOn" -> liveKey.setPhoneMonitorOn(value as Boolean)
            "isLooping" -> liveKey.setLooping(value as Boolean)
            "useLeadSong" -> liveKey.setUseLeadSong(value as Boolean)
            else -> throw IllegalArgumentException("unsupported property ${property.name}")
        }
    }

    /**
     * Pages the room's public chat on IO and pairs each line with its sender. The pages are mapped
     * again whenever the current song changes, and mapLatest drops a user load that a newer song
     * replaces.
     */
    override fun publicChatMessages(scope: CoroutineScope): Flow<PagingData<PublicChatMsgItem>> =
        pagingFlow { liveDao.publicChatSource(getRoomId()) }
            .cachedIn(scope)
            .combine(
                observeCurrentSong().mapLatest { it.loadUsers() },
                transform = { list, userList ->
                    list.map { feed ->
                        feed.pairWith(userList)
                    }
                }
            ).cachedIn(scope)
            .flowOn(Dispatchers.IO)

    // The users on the current song: its singer, then the linked-mic users.
    private fun LiveCurrentSong?.loadUsers(): List<TrackInfo> =
        if (this == null) emptyList() else listOf<TrackInfo>(this) + (state?.value?.users ?: emptyList())

    // A chat line with its sender: a user on the current song is shown first (priority).
    private fun ChatMessage.pairWith(users: List<TrackInfo>): PublicChatMsgItem {
        val onSong = users.firstOrNull { it.uid == userId }
        // A sender not on the song comes from the cache, or is built from the message's own id and
        // name.
        val user = onSong ?: dataRepository.cachedUser(userId) ?: RoomUser(userId, userName.orEmpty())
        return PublicChatMsgItem(this, user, onSong != null)
    }

    override suspend fun sendGift(target: UserInfo, giftInfo: GiftInfo, count: Int, result: GiftResult) {
        analytics.sendGiftMessage(
            getRoomStateValue(),
            currentSongRecord,
            target,
            giftInfo,
            count,
            result
        )
    }

    /**
     * Applies the level config, then replaces Live with one holding the room id and block flag,
     * with its other fields at the constructor's defaults, then replaces the room info.
     */
    override fun updateLiveInfo(info: LiveInfo) {
        applyConfig(info.levelCfg)
        liveState.update {
            Live(info.roomId, isBlockOrSilence = info.isBlockOrSilence())
        }
        liveInfo.update { info }
    }

    override fun onStateChanged(value: Boolean) {
        // Sets the phone monitor to the value and passes it to the AIQA source's onInsertChanged.
        getLiveInstance().setPhoneMonitorOn(value)
        aiqaSource?.onInsertChanged(value)
    }

    /**
     * Releases the room-level resources in one blocking job, then cancels the scope, so no
     * launched job outlives the room. The engine is exited and released only when start got far
     * enough to create the scheduler, after yielding so queued work can run.
     */
    private fun endSession() {
        launchJob {
            getUserRepository().startCacheCleanup(getRoomStateValue().defaultCode)
            youTubeManager?.release()
            youTubeManager = null
            liveSession?.prepare()
            liveSession = null
            aiqaSource?.release()
            aiqaSource = null
            cacheLoader.value.destroy()

            if (lazyScheduler.isInitialized()) {
                awaitRepositoryReady()
                getLiveInstance().setListenerVolume(0f)
                getLiveInstance().exit()
                getLiveInstance().release()
            }

            soundManager.releaseAll()
        }
        // Cancelled once the job is done: the job runs in this scope's context, so cancelling
        // inside it would abort the release steps above and fail the blocking call.
        scope.cancel()
    }

    // The room's script queue: a job runs to its end, its children included, before execute
    // returns.
    private class ScriptQueue {
        suspend fun execute(job: suspend CoroutineScope.() -> Unit) = coroutineScope { job() }
    }

    private val scriptQueue = ScriptQueue()

    private fun getScriptQueue() = scriptQueue

    // Runs the job on the script queue and blocks until it finishes.
    private fun launchJob(recorderJob: suspend CoroutineScope.() -> Unit) {
        // runBlocking on the room scope's context makes the calling thread wait, a main-thread
        // caller included. Exceptions, cancellation included, are logged and not thrown.
        runBlocking(scope.coroutineContext) {
            try {
                getScriptQueue().execute(recorderJob)
            } catch (e: Exception) {
                Logger.e(e, "launchJob failed")
            }
        }
    }

    private var playbackController: BannerStyle? = null

    var enabled: Boolean = false

    private var levelCfg: LevelCfg? = null

    private var mixer: AIQAManager? = null

    private val lazyOkeLive: Lazy<OkeLive> = lazy { OkeLive() }

    private val lazyPlayer = lazy { mutableSetOf<String>() }

    private val countFlow = lazy { MutableStateFlow(0) }

    private val eventFlow2 = lazy { MutableStateFlow<ActionState>(ActionState.Idle) }

    private val audioSource = lazy { AudioSource() }

    /**
     * Built at construction, which creates eventFlow2 at once; observeState returns it.
     */
    private val eventState: StateFlow<ActionState> = eventFlow2.value.asStateFlow()

    /**
     * A supervisor child of the room scope's job. launchCoroutine jobs run under it, so one
     * failing job does not cancel the others, while cancelling the scope still cancels them all.
     */
    private val scope2 = SupervisorJob(scope.coroutineContext[Job])

    /**
     * The stored progress record for this room, joined user and page (0 car sound, 1 prelude), or
     * null when there is none.
     */
    private suspend fun requestPage(pageIndex: Int) =
        liveDao
            .findRecord(getRoomId(), getSessionKeyValue(), pageIndex)

    /**
     * Saves the record of page index with offset as its start time and, as checkCarAnimation calls
     * it, the duration as its second value.
     */
    private suspend fun reportProgress(index: Int, offset: Long, current: Long) {
        liveDao.saveRecord(
            SongRequest(
                getRoomId(),
                getSessionKeyValue(),
                offset,
                current,
                index,
            )
        )
    }

    /**
     * Builds an AIQA manager from the factory with this sdk, the response, the repository and the
     * user cache.
     */
    internal suspend fun createManager(
        factory: AIQAManager.Companion,
        response: AIQAWebRes,
    ) = factory.createManager(
        context,
        this,
        response,
        repository,
        dataRepository,
    )

    /**
     * Teardown runs as one queued job. The lead temp path is read before the current-song flow is
     * cleared below, because once it is null there is no path left to delete.
     */
    // The decrypted copy of the current song's lead (guide) track.
    private val LiveCurrentSong.leadTempPath: String
        get() = app.bgmusic.LeadFileHelper.getLeadTempPath(songId)

    // Stops the song's stream player, when the song was pulled as an RTMP stream (RoomSongLink.prepare).
    private suspend fun recopy(link: RoomSongLink) {
        link.prepare()
    }

    /**
     * Tears down the ended song in one blocking job. In order: headset listener, lead temp file,
     * stream link, music controller, link-mic controller, player control, BGM, YouTube, mixer and
     * audio session, clearing each field and the cached duration. It then clears the current song
     * by compare-and-set, deletes the song's dao records, and resets the engine to no looping with
     * 16k output on.
     */
    private fun cleanup(level: Long) {
        launchJob {
            KAudio.removeHeadSetStateListener(this@OkeLiveSdk)
            GalnoTecManager.deleteLeadTemp(getRoomCurrentSongFlow().value?.leadTempPath)
            liveSession?.let { recopy(it) }
            liveSession = null
            getMusicController().reset()
            chatSink?.release()
            liveRoomController = null
            playbackController?.close()
            playbackController = null
            recorder?.release()
            recorder = null
            youTubeManager?.release()
            youTubeManager = null
            mixer?.release()
            mixer = null
            aiqaSource = null
            aiQaManager = null
            volumeLevel = -1f
            audioSession?.release()
            audioSession = null
            val flow = getRoomCurrentSongFlow()
            while (true) {
                val current = flow.value
                if (flow.compareAndSet(current, null)) break
            }
            liveDao.deleteByIid(level)
            getLiveInstance().setLooping(false)
            getLiveInstance().set16kBufOut(true)
        }
    }

    // The room's parts as startRoomSong (top level) reads and replaces them.
    @JvmName("userRepositoryOf")
    internal fun getUserRepository() = dataRepository

    internal fun getAnalytics() = analytics

    internal fun getMixer() = mixer

    /**
     * One manager fills three roles: mixer for messages and link-mic requests, aiqaSource for
     * external audio and song time, and aiQaManager for 16k audio and link-mic events.
     */
    internal fun setMixer(value: AIQAManager?) {
        mixer = value
        aiqaSource = value
        aiQaManager = value
    }

    internal fun getSongQueue() = liveRoomController

    internal fun setSongQueue(value: LiveRoomController?) {
        liveRoomController = value
    }

    internal fun getVoicePlayer() = voicePlayer

    internal fun getScope() = scope

    internal fun getYoutubeManager() = youTubeManager

    internal fun setYoutubeManager(value: YouTubeManager?) {
        youTubeManager = value
    }

    internal fun getAudioSession() = audioSession

    internal fun setAudioSession(value: KtvMusicPlayer?) {
        audioSession = value
    }

    internal fun setPlaybackController(value: BannerStyle?) {
        playbackController = value
    }

    // The main volume the room's player control follows; setMainVolume updates it.
    private val mainVolumeHolder = MutableStateFlow(1f)

    internal fun getMainVolumeHolder(): StateFlow<Float> = mainVolumeHolder

    // Applies a main volume the player control hands over to the engine's system volume.
    internal fun onPlayerEvent(volume: Float) = setSysVolume2(volume)

    internal fun setBgmPlayer(value: BgMusicPlayer?) {
        recorder = value
    }

    // isConnected() reads looping and getRoomId() reads mode.
    private fun setConnected(connected: Boolean) {
        looping = connected
    }

    private fun setMode(roomId: Int) {
        mode = roomId
    }

    private fun setCurrentSongRecord(user: RoomUser) {
        currentSongRecord = user
    }

    private fun getUserIdSet() = lazyPlayer.value

    @JvmName("listenersOf")
    private fun getListeners() = listeners

    /**
     * True only while currentSongRecord equals emptyState, its value before start.
     */
    private fun isInvalidSong(user: RoomUser) = user == emptyState

    private fun getLiveInstance() = okeLiveLazy.value

    private fun liveState() = liveState.value

    private val engine = ScriptEngine()

    internal fun getEngine() = engine

    private fun playerService() = PlayerService

    private fun getMusicController() = player.MusicPlayer.getInstance()

    /** Lets repository work already queued on the scope run before the engine is exited. */
    private suspend fun awaitRepositoryReady() = kotlinx.coroutines.yield()

    /**
     * Observes the user in the cache and passes the loaded user to the link-mic controller's
     * addUser, when a controller exists.
     */
    internal suspend fun loadUser(
        cache: LiveUserCache,
        userId: Long,
    ) = cache.observeUser(userId) { user -> chatSink?.addUser(user) }

    /** Loads the user into the room's user cache, fetching them when they are not held yet. */
    override fun loadUser(userId: Long) {
        launchCoroutine { fetchSongForUser(userRepository, userId) }
    }

    private fun getSettingsValue() = carAnimLazy.value

    private fun getUserIdValue() =
        CurrentUser.getUserIdLong()

    private fun getSessionKeyValue() =
        CurrentUser.getUserId()

    private fun getPlaybackTrackerValue() =
        audioLazy.value

    private fun getPendingSongValue() =
        lazyRoomRepository.value

    internal fun getRoomStateValue() =
        liveInfo.value

    private fun getAudioSourceValue() =
        audioSource.value

    /**
     * A null id gives null without a lookup.
     */
    internal suspend fun fetchSongForUser(
        cache: LiveUserCache,
        userId: Long?,
    ) = userId?.let { cache.getLiveUser(it) }

    @JvmName("songRecordsOf")
    private fun getSongRecords() = lazyCallbacks.value

    internal fun getMessageFlowValue() = giftLazy.value

    private fun getEventFlowValue() = eventFlow2.value

    internal fun getRoomCurrentSongFlow() = bubbleLazy.value

    private fun getSongCountFlow() = countFlow.value

    private fun getCacheLoaderValue() = cacheLoader.value

    internal fun isCurrentUser(uid: Long?) =
        CurrentUser.isSelf(uid)

    /**
     * Fire-and-forget launch on the room scope under scope2 and exceptionHandler. A given context,
     * such as Main, is added last, so its elements win over these.
     */
    private fun launchCoroutine(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit,
    ): Job {
        return scope.launch(scope2 + exceptionHandler + context, start, block)
    }

    /**
     * Publishes the queue size to the count flow and bumps the queue version, so songListFlow
     * emits although the cache object is the same. Both writes are compare-and-set loops, retried
     * when another writer got in between. The caller waits until both are done.
     */
    private fun startCountUpdates() {
        launchJob {
            val countFlow = getSongCountFlow()
            do {
                val existing = countFlow.value
            } while (!countFlow.compareAndSet(existing, getSongRecords().size))
            val queue = queueFlow
            while (true) {
                val value = queue.value
                if (queue.compareAndSet(
                        value,
                        value.copy(version = System.nanoTime())
                    )
                ) break
            }
        }
    }

    private fun forwardToMixer(message: LiveMessage) {
        // Blocks until the mixer has handled the message; nothing happens without a mixer.
        launchJob {
            mixer?.onMessage(message)
        }
    }

    private fun getDefaultCode(): Byte {
        return -1
    }

    private fun scheduleDelay(delayMs: Long = 7500L) {
        launchCoroutine {
            delay(delayMs)
        }
    }

    override fun deleteUser(userId: Long) {
        getLiveInstance().deleteUser(userId)
    }

    override fun observeState(): StateFlow<ActionState> = eventState

    override fun removeListener(listener: LiveListeners.Listener) {
        getListeners().remove(listener)
    }

    /**
     * Gives back one hand-out of the shared instance; force ends the session whatever the other
     * holders do.
     */
    override fun release(force: Boolean) {
        Companion.setRefresh(force)
    }

    override fun observeErrors(): SharedFlow<Throwable> = errorFlow

    // A member the room holds no record of is asked of the server (the private chat's name).
    override suspend fun fetchUser(id: Long): UserInfo =
        dataRepository.getLiveUser(id) ?: dataRepository.getUserOrDefault(id, null)

    /**
     * Private chat pages for this room and the joined user, filtered by errorText's current value.
     */
    override fun getPagingSource() =
        liveDao.pagingMessages(getRoomId(), getSessionKeyValue(), errorText.value)

    override fun privateChatPagingSource(): PagingSource<Int, PrivateChatConversation> = getPagingSource()

    override val songMap: PagingSource<Int, PrivateChatConversation> get() = getPagingSource()

    suspend fun prepareAudio() = audioDelegate.awaitInit()

    override fun removeSong(iid: Long) {
        getLiveInstance().delSong(iid)
    }

    override fun containsUser(userId: String): Boolean {
        // A non-numeric id is not a member, and the check blocks the caller on IO.
        val id = userId.toLongOrNull() ?: return false
        return runBlocking(Dispatchers.IO) { dataRepository.containsUsers(longArrayOf(id)) }
    }

    /**
     * Exits the engine, blocking until done; losing audio focus calls this.
     */
    fun exitLive() {
        launchJob {
            getLiveInstance().exit()
        }
    }

    override val logManager get() = delegate.logManager

    private val audioDelegate: SoundEffectPlayer2 get() = soundManager

    private val progressFlow: Flow<Int> get() = songCountFlow

    // The room's users as the room keeps them (its audience).
    private val levelFlow: Flow<Int> = liveDao.observeCount().map { it ?: 0 }

    override val mainVolume: Float
        get() = audioDelegate.mainVolume

    override fun setFadeOutDuration(fadeOutDur: Float) {
        // Stops the external source with the given fade-out.
        getLiveInstance().stopExternalSource(fadeOutDur)
        
    }

    override fun getLevelIcon(levelIcon: String): LevelInfo {
        // The first configured level with this icon, else the empty level.
        var info = LevelInfo.empty
        
        levelCfg?.cfg?.values?.firstOrNull { it.levelIcon == levelIcon }
            ?.let {
                info = it
            }
        return info
    }

    override fun loadResource(resource: ResourceSpec) {
        launchJob {
            soundManager.playResource(resource)
        }
    }

    override fun stopAll() {
        recorder?.pause()
    }

    override fun moveSong(
        iid: Long,
        index: Long,
    ) = getLiveInstance().moveSong(iid, index)

    override fun observeLive(): StateFlow<Live> =
        liveFlow

    override fun addItem(item: BgMusicItem) {
        recorder?.addMusic(item)

    }

    override fun bindUser(
        scope: CoroutineScope,
        userId: Long,
    ) = dataRepository.prefetchUser(userId, scope)

    override suspend fun setSfxVolume(volume: Float) = audioDelegate.setSfxVolume(volume)

    override suspend fun getSfxVolume(): Float = audioDelegate.getSfxVolume()

    override fun stop() {
        // Emits Reset for the AIQA views and blocks until the event flow's collectors have taken
        // it.
        launchJob {
            getMessageFlowValue().emit(AIQAAction.Reset)
        }
    }

    override fun observeCurrentSong(): StateFlow<LiveCurrentSong?> =
        currentSongFlow

    override fun showSongResult(
        aiqa: LiveView,
        song: SongItem,
    ) {
        launchJob {
            getMessageFlowValue().emit(AIQAAction.AddSong(aiqa, song))
        }
    }

    /**
     * Link-mic state of the current song's controller; null when the song has none.
     */
    override val state: StateFlow<LmState>?
        get() = chatSink?.state

    override fun lmState(): StateFlow<LmState>? = state

    /** Mutes the mic of [uid] in the link-mic session. */
    override fun muteUser(uid: Long) = setUserMute(true, uid)

    /** The lead (guide) vocal: its file, as playFile sets it, and whether it is used. */
    override fun setLeadSongPath(path: String) = playFile(path)

    override fun setLeadEnabled(enabled: Boolean) {
        useLeadSong = enabled
    }

    override fun resumeAll() =
        recorder?.stopAll() ?: Unit

    override fun close() = getLiveInstance().stopSing()

    override fun getStateFlow(): StateFlow<CompereState?>? =
        recorder?.playState

    override fun pause() {
        getLiveInstance().giveupSing()
    }

    override val audioFocusManager: AudioFocusManager get() =
        delegate.audioFocusManager

    /**
     * Joins the room described by the current room info, on the room scope. sameRoom compares the
     * previous room id with the new one, so it is read before setMode. A new room first ends the
     * old song as a stop would. It then clears the dao's room, members, messages and the rest, and
     * only then stores the joined user and the new room.
     */
    override fun start() {
        launchCoroutine {
            val roomState = getRoomStateValue()
            getAnalytics().setJoinTime(System.currentTimeMillis())
            val sameRoom = getRoomId() == roomState.roomId
            getEventFlowValue().update { ActionState.Connecting }
            val userAvatar = UrlConfig.getInstance().getAvatarUrl(getSessionKeyValue())
            // The joining user as RoomUser carries it: id, the room's name for them, avatar.
            val roomUser = RoomUser(
                uid = getUserIdValue(),
                userName = roomState.userName,
                userAvatar = userAvatar,
            )
            setCurrentSongRecord(roomUser)
            setMode(roomState.roomId)
            val bytes = GsonProvider.toJson(roomUser)?.toByteArray(Charsets.UTF_8)
            if (sameRoom) {
                // Rejoining the same room keeps its stored data
                getEventFlowValue().update { ActionState.Reconnecting }
            } else {
                // The old room's song ends here as on its stop, since the engine's exit tells no one.
                getRoomCurrentSongFlow().value?.let { cleanup(it.iid) }
                val dao = liveDao
                dao.clearRoom(getRoomId())
                dao.clearMembers(getRoomId())
                dao.clearMessages(getRoomId())
                dao.clearAll()
                dataRepository.applyUserLimit(roomState.userLimit)
                dataRepository.saveUserData(roomUser.uid, bytes)
                liveDao.insert(with(LiveEntityMapper) { roomState.toRoomEntity() })
            }
            // The engine leaves any previous room before it is given the server url, heartbeat and
            // start buffer time and enters. A nonzero code becomes a Failed state carrying that
            // code.
            getLive().exit()
            getEventFlowValue().update { ActionState.Connecting }
            getLive().apply {
                // In debug builds, room 19855 connects to a fixed server address
                if (AppEnv.isDebug() && 19855 == roomState.roomId) {
                    // Everything before "OkeLive" in the url is replaced by the fixed debug
                    // address. When the marker is missing or at the very start, the url is used as
                    // is.
                    val index = roomState.serverUrl.indexOf("OkeLive")
                    if (index > 0) {
                        val prefix = roomState.serverUrl.substring(0, index)
                        setUrl(roomState.serverUrl.replace(prefix, "ws://203.0.113.10:8083/"))
                    } else {
                        setUrl(roomState.serverUrl)
                    }
                } else {
                    setUrl(roomState.serverUrl)
                }
                setHeartbeatTime(roomState.heartbeatTime)
                setKStartBufTime(roomState.kStartBufTime)
                // The live instance is started here: its scheduler marks it for endSession's release.
                lazyScheduler.value
                // A null serialization enters with an empty user payload.
                val code = enterRoom(this, roomState.roomId, getUserIdValue(), bytes ?: ByteArray(0))
                if (code != 0) {
                    getEventFlowValue().update { ActionState.Failed(ApiException(code, null)) }
                }
            }
        }
    }

    override fun playFile(path: String): Unit = getLiveInstance().setLeadSongFilePath(path, 3)

    override fun observeWaitingCount(): Flow<Int> = progressFlow

    override fun updateItems(list: List<String>) {
        getUserIdSet().addAll(list)
    }

    override val repository: LiveRepository get() = delegate.repository

    override fun stopMic() { chatSink?.reset() }

    override fun observeSongRank(iid: Long): Flow<Int> = liveDao.observeForIid(iid).map { it ?: 0 }

    override fun isConnected(): Boolean = looping

    override val context: Context get() = delegate.context

    override fun getRoomId(): Int = mode

    override fun setSysVolume2(volume: Float) = getLiveInstance().setSysVolume(volume)

    override fun observeLiveInfo(): StateFlow<LiveInfo> = liveInfoFlow

    override fun challengeController(): ChallengeController = challenge

    /**
     * Only an isAECMode of exactly 1 counts; an iid not in the queue gives false.
     */
    override fun isAecEnabled(iid: Long): Boolean {
        val list = getSongRecords()
        val value = list.findByKey(iid)
        return value?.isAECMode == 1
    }

    override suspend fun getBgmVolume(): Float = audioDelegate.getBgmVolume()

    // The tuning panel's readings, taken from the engine's delegated settings.
    override suspend fun getVoiceVolume(): Float = recordVolume

    override suspend fun getKey(): Float = key.toFloat()

    override suspend fun getReverbLevel(): Float = reverbGain

    override suspend fun getTreble(): Float = eq

    override suspend fun getMusicVolume(): Float = accompanyVolume()

    override fun currentPosition(): Float = getLiveInstance().getPosition()

    /** The engine's play position in milliseconds. */
    override fun currentTimeMs(): Long = (getLiveInstance().getPosition() * 1000).toLong()

    /** True once a current song is set. */
    override fun songReadyFlow(): Flow<Boolean> = getRoomCurrentSongFlow().map { it != null }

    override fun observeAudienceCount(): Flow<Int> = levelFlow

    override fun observeUnreadCount(): Flow<Int> = unreadCountFlow

    // ---- Members of the controller interfaces that the room answers from its engine and queue ----

    /** Reloads the cached user info of the queued singers. */
    override fun refresh() = refreshCache(false)

    /**
     * Each queued singer is cleared once, even with several songs in the queue.
     */
    private suspend fun refreshUsers(force: Boolean) {
        val ids = getSongRecords().map { it.uid }.distinct().toLongArray()
        dataRepository.clearCache(ids, force)
    }

    override fun reset() = resetSing()

    // Gives up the signed-in user's sing (as when the specify-sing confirm fails).
    private fun resetSing() = getLiveInstance().giveupSing()

    override suspend fun getPitchLevel(): Float = key.toFloat()

    /** The vocal effect (VocalVolumeController's boost) is on. */
    override suspend fun isAutoTune(): Boolean = VocalVolumeController.getInstance().isBoostEnabled()

    /** The music volume heard in the listener (monitor). */
    override suspend fun getMicrophoneMusicVolume(): Float = getLiveInstance().getListenerVolume()

    /** The engine hands its 16k audio to the AIQA page while it is active (on16kBufOut). */
    override fun setAiqaActive(active: Boolean) {
        is16kBufOut = active
    }

    override fun setAsrRunning(running: Boolean) =
        getLiveInstance().updateDataNeedGiveScoreEngineState(running)

    /** Switches between the smooth and the high-definition sing mode. */
    override fun switchMode() = getLiveInstance().setHighDefinition(!isHighDefinition)

    // The lead-singer guide track: its volume is the panel's progress, public is its mix.
    override fun getPlaybackProgress(): Float = leadSongVolume

    override suspend fun setPlaybackProgress(progress: Float) {
        leadSongVolume = progress
    }

    override fun isMixEnabled(): Boolean = leadSongPublic

    override suspend fun setMixEnabled(enabled: Boolean) {
        leadSongPublic = enabled
    }

    override suspend fun addSong(song: SongItem) = updateSongLive(SongLive(song))

    /**
     * Index of the joined user's first queued song, -1 when there is none.
     */
    override fun observePosition(): Flow<Int> =
        observeSongs().map { list -> list.indexOfFirst { isSelf(it) } }

    override suspend fun playBgMusic(music: MusicBean) {
        music.playUrl?.let { getLiveInstance().playBgMusic(it, 0f) }
    }

    override suspend fun clearBgMusic() {
        recorder?.setPlaylist(emptyList())
    }

    /**
     * Shared while subscribed, kept 5 s after the last collector leaves, and starting from an
     * empty list.
     */
    override fun observeAudience(scope: CoroutineScope): StateFlow<List<TrackInfo>> =
        userPreview().stateIn(scope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** The mic button: a user on (or asking for) the link mic leaves it, anyone else asks for it. */
    override suspend fun handleMicAction(intent: LiveIntent.MicAction) {
        when (state?.value?.role) {
            LinkRole.Participator, LinkRole.Requester -> inviteUser(getUserIdValue())
            else -> resetState()
        }
    }

    override fun updateGift(uid: Long, row: UserPayload?): TrackInfo =
        dataRepository.userOrPlaceholder(uid, row)

    /** The current song's place in the queue, -1 without one. */
    override val currentIndexFlow: Flow<Int>
        get() = observeSongs().combine(getRoomCurrentSongFlow()) { list, current ->
            list.indexOfFirst { it.iid == current?.iid }
        }

    // The accompaniment as a sound player: fades run from startVolume to endVolume, ducking
    // lowers it to duckVolume.
    override var startVolume: Float = 0f

    override var endVolume: Float = 1f

    override var duckVolume: Float = 0.3f

    /** The external (AIQA) source plays with its fade in and out. */
    override val isFading: Boolean get() = getLiveInstance().isExternalSourceOn()

    override fun setPlaybackPosition(position: Float) = getLiveInstance().strmPlayerYoutubeTime(position)

    override fun setCurrentVolume(volume: Float) = setAccompanyVolume(volume)

    /**
     * Milliseconds to seconds: 2500 becomes 2.5.
     */
    override fun seekTo(msec: Int) = setPlaybackPosition(msec / 1000f)

    /**
     * Without a BGM player, a default compere state that repeats the list from position 0.
     */
    override fun currentCompere(): CompereState =
        recorder?.playState?.value ?: CompereState(LoopMode.RepeatList, bgmPosition = MutableStateFlow(0))

    /** Reloads the background music list the compere picks from. */
    override fun showFeatured() {
        launchJob { recorder?.preload() }
    }

    override fun setMuted2(muted: Boolean) = getLiveInstance().setIsMute(muted)

    override fun setMuted(mute: Boolean) = getLiveInstance().setIsMute(mute)
}
