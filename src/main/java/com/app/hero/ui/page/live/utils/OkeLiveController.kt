package com.app.hero.ui.page.live.utils

import androidx.lifecycle.LifecycleEventObserver
import com.app.hero.model.Live
import com.app.hero.model.LiveSong
import com.app.hero.model.ResourceSpec
import com.app.hero.model.SongLive
import com.app.hero.model.UserInfo
import com.app.hero.ui.page.live.LevelCfg
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.ui.page.live.RoomEvent
import com.app.hero.ui.page.live.audience.PublicChatMsgItem
import gift.GiftItem as GiftInfo
import com.app.hero.model.SongItem
import app.model.BgMusicItem
import bean.MusicBean
import app.live.event.LiveIntent
import com.app.hero.model.TrackInfo
import gift.GiftResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import androidx.paging.PagingData
import androidx.paging.PagingSource
import app.chat.model.PriorityRecord
import app.chat.model.PrivateChatConversation
import app.chat.model.PriorityRecord as UserPayload

/**
 * Single facade for a live room: implementations must satisfy every mixed-in contract, from mic
 * and playback to compere and player control.
 */
interface OkeLiveController : LiveRoomService, LifecycleEventObserver,
    LiveMicActions, LivePlaybackState,
    LiveSoundPlayer,
    LiveListeners,
    CompereController, LiveRoomBridge, PlayerControl, VolumeController {

    fun loadUser(userId: Long)

    /** The user's role in the room: owner, manager or member. */
    fun getProfile(usrId: String): UserRole

    /** The engine's play position in milliseconds (AIQAManagerImpl times its events by it). */
    fun currentTimeMs(): Long

    /** The signed-in user's private chat with the chosen peer, paged. */
    fun getPagingSource(): PagingSource<Int, PrivateChatConversation>

    fun observeState(): StateFlow<ActionState>

    fun release(force: Boolean = false)

    fun observeErrors(): SharedFlow<Throwable>

    suspend fun fetchUser(id: Long): UserInfo

    fun removeSong(iid: Long)

    /**
     * ChallengeManager calls this on HdAction and then stops its countdown.
     */
    fun setHd(hd: Boolean)

    fun priorityList(iid: Long, asc: Boolean = false): Flow<PagingData<TrackInfo>>

    fun loadResource(resource: ResourceSpec)

    suspend fun getCurrentPosition(precise: Boolean = false): Float

    /** The engine's position in the playing song, in seconds, read at once. */
    fun currentPosition(): Float

    fun pinSong(iid: Long)

    fun moveSong(iid: Long, index: Long)

    fun observeLive(): StateFlow<Live>

    fun bindUser(scope: CoroutineScope, userId: Long)

    fun refresh()

    fun observeCurrentSong(): StateFlow<LiveCurrentSong?>

    fun reset()

    /**
     * ChallengeManager calls this on BackAction, including when its countdown runs out.
     */
    fun pause()

    fun observeWaitingCount(): Flow<Int>

    fun updateItems(list: List<String>)

    suspend fun requestSong(target: LiveSong)

    fun observeSongRank(iid: Long): Flow<Int>

    suspend fun fetchNotice(): String

    val duration: Float

    fun onResult(result: StreamEvent)

    fun start()

    fun observeLiveInfo(): StateFlow<LiveInfo>

    /**
     * The returned controller drives setHd and pause on this controller from its own actions.
     */
    fun challengeController(): ChallengeController

    fun observeUnreadCount(): Flow<Int>

    fun updateSongLive(info: SongLive)

    fun observeEvents(): SharedFlow<LiveEvent>

    suspend fun updateUser(id: Long, data: UserPayload): UserInfo

    fun userPreview(limit: Int = 5): Flow<List<UserInfo>>

    fun observeSongs(): Flow<List<LiveSong>>

    fun observeAudienceCount(): Flow<Int>

    /**
     * Takes a String userId, unlike the Long ids used by loadUser and fetchUser.
     */
    fun observeUserStatus(userId: String): Flow<Boolean>

    suspend fun checkUser(id: Long): Boolean

    fun applyConfig(cfg: LevelCfg)

    suspend fun sendText(text: String)

    fun publicChatMessages(scope: CoroutineScope): Flow<PagingData<PublicChatMsgItem>>

    /**
     * Nullable: callers must handle no song for the given userId.
     */
    fun findSongByUser(userId: String): LiveSong?

    suspend fun sendGift(target: UserInfo, giftInfo: GiftInfo, count: Int, result: GiftResult)

    fun observeRoomEvents(): SharedFlow<RoomEvent>

    fun updateLiveInfo(info: LiveInfo)

    /**
     * Nullable: callers must handle no song with this iid.
     */
    fun findSong(iid: Long): LiveSong?

    /** The singer's voice volume. */
    suspend fun getVoiceVolume(): Float

    suspend fun getReverbLevel(): Float

    suspend fun getPitchLevel(): Float

    suspend fun getTreble(): Float

    /** The accompaniment key (tone) shift. */
    suspend fun getKey(): Float

    suspend fun isAutoTune(): Boolean

    /** The accompaniment volume. */
    suspend fun getMusicVolume(): Float

    suspend fun getMicrophoneMusicVolume(): Float

    /** Emits whether the current song is ready to be sung. */
    fun songReadyFlow(): Flow<Boolean>

    /** Tells the room that the AIQA page is (or is no longer) active. */
    fun setAiqaActive(active: Boolean)

    /** Tells the room that speech recognition is (or is no longer) running. */
    fun setAsrRunning(running: Boolean)

    /** Switches the room between its sing modes. */
    fun switchMode()

    /** The link-mic state of the current song; null while there is no mic session. */
    fun lmState(): StateFlow<LmState>?

    /** The compere's background music state; null while there is no background music player. */
    fun getStateFlow(): StateFlow<CompereState?>?

    fun setPlaylist(list: List<BgMusicItem>)

    fun addItem(item: BgMusicItem)

    fun playBgm(id: String?, force: Boolean = false)

    fun stop()

    fun stopAll()

    fun resumeAll()

    fun close()

    fun observeVotes(): Flow<Int>

    fun volumeChanges(): Flow<Int>

    fun setAccompanyVolume(value: Float)

    fun accompanyVolume(): Float

    fun setAmationVolume(f: Float)

    val amationVolume: Float

    fun getRecordVolume2(): Float

    var recordVolume: Float

    var reverbGain: Float

    fun setSysVolume2(volume: Float)

    fun setPhoneMonitorOn2(on: Boolean)

    fun getPhoneMonitorOn2(): Boolean

    fun applyIntSetting(value: Int)

    var is16kBufOut: Boolean

    var leadSongPublic: Boolean

    val isHighDefinition: Boolean

    fun deleteUser(userId: Long)

    fun containsUser(userId: String): Boolean

    /** Progress of the lead-singer guide track. */
    fun getPlaybackProgress(): Float

    suspend fun setPlaybackProgress(progress: Float)

    fun isMixEnabled(): Boolean

    suspend fun setMixEnabled(enabled: Boolean)

    fun setLeadSongPath(path: String)

    fun setLeadEnabled(enabled: Boolean)

    fun muteUser(uid: Long)

    suspend fun addSong(song: SongItem)

    /** The user's mic position; -1 for none. */
    fun observePosition(): Flow<Int>

    /** Plays [music] as the room's background music. */
    suspend fun playBgMusic(music: MusicBean)

    /** Empties the compere's background music playlist. */
    suspend fun clearBgMusic()

    /** The users shown in the room's preview bar. */
    fun observeAudience(scope: CoroutineScope): StateFlow<List<TrackInfo>>

    suspend fun handleMicAction(intent: LiveIntent.MicAction)

    /** The AIQA manager of the current song (its player is the song book's web player). */
    suspend fun getAIQAManager(): AIQAManager

    /** The user shown for queue user [uid], with the gift and car info of its stored [row]. */
    fun updateGift(uid: Long, row: PriorityRecord?): TrackInfo

    fun privateChatPagingSource(): PagingSource<Int, PrivateChatConversation>
}
