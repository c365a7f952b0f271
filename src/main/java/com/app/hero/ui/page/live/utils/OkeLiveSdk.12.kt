package com.app.hero.ui.page.live.utils

import app.chorus.download.UserSession
import android.content.Context
import app.ids.AudioFocusListener
import app.ids.AudioFocusManager
import app.ids.CloseableScope
import app.bgmusic.KtvMusicPlayer
import app.chat.data.ChatRecordStore
import com.app.hero.model.GsonProvider
import com.app.hero.model.Live
import com.app.hero.model.LiveSong
import com.app.hero.model.Resource
import com.app.hero.model.SongItem
import com.app.hero.ui.page.live.LevelCfg
import com.app.hero.ui.page.live.LevelInfo
import com.app.hero.ui.page.live.LiveInfo
import com.welrafen.kaudio.KAudio
import com.welrafen.okelive.OkeLive
import config.AppEnv
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.l0_2
import music.BgMusicItem
import app.network.UrlConfig

class OkeLiveSdk :
    LiveListenerAdapter(),
    OkeLiveController, SongEventListener, AudioFocusListener, KAudio.HeadSetStateListener,
    PlayerStateListener,
    VolumeController {

    private val dataRepository: LiveUserCache

    private var recorder: BgMusicPlayer? = null
    private var giftListener: GiftListener? = null
    private var audioSession: KtvMusicPlayer? = null
    private var mode: Int = 0
    private var looping: Boolean = false
    private var liveConfig: LevelCfg? = null
    private var youTubeManager: YouTubeManager? = null
    private var chatSink: LiveRoomController? = null


    private val delegate: SongEventListener

    private val audioDelegate: SoundEffectPlayer2

    private val scope: CloseableScope

    private val bubbleLazy: Lazy<*>


    private val liveState: MutableStateFlow<Live?>

    private val giftLazy: Lazy<*>
    private val audioSource: Lazy<*>
    private val liveInfo: MutableStateFlow<LiveInfo>

    private val lazyRoomRepository: Lazy<*>

    private val liveInfoFlow: StateFlow<LiveInfo>

    private val currentSongFlow: StateFlow<LiveCurrentSong?>

    private val eventState: StateFlow<ActionState?>

    private val liveFlow: StateFlow<Live?>

    private val songListFlow: Flow<List<LiveSong>>

    private val progressFlow: Flow<Int>

    private val volumeFlow: Flow<Int>

    private val levelFlow: Flow<Int>

    private val effectStateFlow: SharedFlow<AIQAAction>

    private val okeLiveMain: OkeLive

    private val keyLive: OkeLive

    private val eqLive: OkeLive

    private val scope2: l0_2

    override val mainVolume: Float
        get() = audioDelegate.mainVolume
            
    override val engine: ChatRecordStore
        get() = delegate.engine
        
    override fun setFadeOutDuration(fadeOutDur: Float) {
        getLiveInstance().stopExternalSource(fadeOutDur)
        
    }

    /**
     * Returns LevelInfo.empty when no config is loaded or no entry has this icon; with duplicate
     * icons the first entry wins.
     */
    override fun getLevelIcon(levelIcon: String): LevelInfo {
        var info = LevelInfo.empty
        
        liveConfig?.cfg?.values?.firstOrNull { it.levelIcon == levelIcon }
            ?.let {
                info = it
            }
        return info
    }

    override fun setResource(resource: Resource) {
        // Playback runs in a launched job, so this returns before the resource starts.
        launchJob {
            getAudioEngine().playResource(resource)
        }
    }

    override fun stopAll() {
        recorder?.pause()
    }

    override fun moveSong2(
        iid: Long,
        index: Long,
    ) = getLiveInstance().moveSong(iid, index)

    override fun observeLive(): StateFlow<Live?> =
        liveFlow
    override fun addItem(item: BgMusicItem) {
        recorder?.addMusic(item)

    }

    override fun startUserPreview(
        scope: CoroutineScope,
        userId: Long,
    ) = dataRepository.prefetchUser(userId, scope)

    override suspend fun setSfxVolume(volume: Float) = audioDelegate.setSfxVolume(volume)
    override suspend fun getSfxVolume(): Float = audioDelegate.getSfxVolume()
    override fun stop() {
        // The reset is emitted asynchronously; callers are not blocked until it is delivered.
        launchJob {
            getMessageFlowState().emit(AIQAAction.Reset)
        }
    }

    override fun observeCurrentSong(): StateFlow<LiveCurrentSong?> =
        currentSongFlow

    override fun showSongResult(
        aiqa: LiveView,
        song: SongItem,
    ) {
        launchJob {
            getMessageFlowState().emit(AIQAAction.AddSong(aiqa, song))
        }
    }

    override fun getState(): StateFlow<LmState>? =
        chatSink?.getState()

    /**
     * Without a recorder this does nothing and returns Unit.
     */
    override fun resumeAll() =
        recorder?.stopAll() ?: Unit


    override fun start() = getLiveInstance().stopSing()


    /**
     * Null when no recorder is set.
     */
    override fun getStateFlow(): StateFlow<BgMusicState?>? =
        recorder?.getPlayState()

    override fun pause() {
        getLiveInstance().giveupSing()
    }

    override fun getAudioSession(): AudioFocusManager =
        delegate.getAudioSession()

    /**
     * Builds the joining user's profile, clears cached room data unless the same room is rejoined,
     * then exits the current connection and reconnects with the room's server settings.
     */
    override fun close() {
        launchSession {
            val roomState = getRoomState()
            getAnalytics().setJoinTime(System.currentTimeMillis())
            // Computed before setMode(roomState.roomId) so the comparison uses the room id held
            // before this call.
            val sameRoom = getRoomId() == roomState.roomId
            getEventFlowState().update { ActionState.Connecting }
            val userAvatar = UrlConfig.getInstance().getAvatarUrl(getSessionKey())
            val roomUser = RoomUser(
                getCurrentUserId(),
                roomState.userName,
                userAvatar,
                roomState.level,
                roomState.vipLevel,
                UserSession.gender,
                UserSession.country,
                roomState.levelIcon,
                roomState.wealthLevel,
                roomState.vipIcon,
                roomState.medal?.name,
                roomState.medal?.color,
                roomState.medal?.icon,
                roomState.avatarFrame,
                roomState.charmLevel,
                roomState.giftLevel,
            )
            setCurrentSongRecord(roomUser)
            setMode(roomState.roomId)
            // May be null if serialization yields nothing; the same payload goes to sendJoinInfo
            // and forwardPlaybackBytes.
            val bytes = GsonProvider.toJson(roomUser)?.toByteArray(Charsets.UTF_8)
            if (sameRoom) {
                // Rejoining the same room keeps its stored data
                getEventFlowState().update { ActionState.Reconnecting }
            } else {
                // Songs, members and messages are cleared only when switching rooms, keyed by the
                // id just set through setMode.
                val dao = getPlayerConfig()
                dao.clearSongs(getRoomId())
                dao.clearMembers(getRoomId())
                dao.clearMessages(getRoomId())
                dao.clearAll()
                dataRepository.applyUserLimit(roomState.userLimit)
                dataRepository.sendJoinInfo(roomUser.uid, bytes)
                roomInfoStore.save(roomState)
            }
            // The old connection is exited before the new URL and timings are applied. Any
            // Reconnecting state set above is replaced by Connecting here.
            getLive().exit()
            getEventFlowState().update { ActionState.Connecting }
            getLive().apply {
                // In debug builds, room 19855 connects to a fixed server address
                if (AppEnv.isDebug() && 19855 == roomState.roomId) {
                    // Only the part before "OkeLive" is swapped; the path from "OkeLive" onward is
                    // kept.
                    val index = roomState.serverUrl.indexOf("OkeLive")
                    // An index of 0 or -1 (not found) leaves the URL unchanged.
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
                // A nonzero result marks the join as Failed; zero leaves the state at Connecting.
                if (forwardPlaybackBytes(roomState.roomId, getCurrentUserId(), bytes) != 0) {
                    getEventFlowState().update { ActionState.Failed }
                }
            }
        }
    }

    override fun playFile(path: String): Unit = getLiveInstance().setLeadSongFilePath(path, 3)

    override fun observeCount(): Flow<Int> = progressFlow

    override fun setQueue(list: List<String>) {
        userIdSet.addAll(list)
    }

    override fun getSettings(): KtvRoomApi = delegate.getSettings()

    override fun stopMic() { chatSink?.reset() }
    override fun observeRank(iid: Long): Flow<Int> = getPlayerConfig().observeRank(iid)
    override fun isConnected(): Boolean = looping
    override fun getContext(): Context = delegate.getContext()

    override fun getRoomId(): Int = mode

    override fun setSysVolume2(volume: Float) = getLiveInstance().setSysVolume(volume)
    override fun observeAudience(): StateFlow<LiveInfo> = liveInfoFlow
    override fun getChallenge(): ChallengeController = getCacheLoaderValue()

    /**
     * False when there is no record for iid or its AEC mode is anything other than 1.
     */
    override fun isAecEnabled(iid: Long): Boolean {
        val list = getSongRecords()
        val value = list.findByKey(iid)
        return value?.getIsAECMode() == 1
    }

    override suspend fun getBgmVolume(): Float = audioDelegate.getBgmVolume()

    override fun observeOnlineCount(): Flow<Int> = levelFlow
}
