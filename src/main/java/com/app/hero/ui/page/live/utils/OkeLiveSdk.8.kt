package com.app.hero.ui.page.live.utils

import app.coroutine.infoLazy
import app.ids.AudioFocusListener
import app.ids.CloseableScope
import app.ids.isSelf
import app.log.AppLog
import app.media.MusicService
import app.pribetec.PribeTecEntry
import app.obtafen.OperationType
import app.obtafen.ObtaFenManager
import app.live.MagicValueHelper
import com.app.hero.model.GSON
import com.app.hero.model.HostRole
import com.app.hero.model.Live
import com.app.hero.model.TrackInfo
import com.app.hero.model.isBackupsSong
import com.app.hero.ui.page.live.LevelCfg
import com.welrafen.kaudio.KAudio
import com.welrafen.okelive.OkeLive
import com.welrafen.okelive.OkePlayerState
import com.welrafen.okelive.QueueSong
import com.welrafen.okelive.QueueUser
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class OkeLiveSdk : LiveListenerAdapter(), LiveController, SongEventListener, VolumeController,
    AudioFocusListener, KAudio.HeadSetStateListener, PlayerStateListener {
    private val delegate: SongEventListener
    private val liveState: MutableStateFlow<Live>
    private var liveConfig: LevelCfg?
    private var mode: Int
    private val scope: CloseableScope
    private val giftCache = LinkedHashMap<Long, TrackInfo>()

    private var audioMixer: AudioMixer? = null
    private var musicService: MusicService? = null
    private var chatSink: LiveRoomController? = null
    
    private val live by lazy { 
        OkeLive(appCtx()).apply { this.emulate = false }
    }

    private val errorText: MutableStateFlow<String>
    private val player by lazy {
        PlayerDemoCenterPlay(appCtx())
    }

    private val cacheLoader by lazy { UsrCacheLoader(appCtx()) }
    private val songService by lazy { KaraokeSongService(appCtx()) }
    private val bubbleLazy = lazy {
        // A failure while constructing the bubble manager yields null instead of an exception.
        runCatching { LiveBubbleManager(appCtx()) }.getOrNull()
    }
    private val carAnimLazy = lazy {
        CarAnimationManager(appCtx())
    }
    private val analytics: LiveRoomMessageSender
    private val lazyCallbacks = lazy {
        LiveActivityCallbackManager()
    }

    override fun onLmSwitch(aSong: QueueSong?, aUser: QueueUser?) {
        aSong ?: return
        val iid = aSong.iid.toLong()
        val on = aSong.lmSwitch
        val from = aUser?.userId
        // If toRoomSong returns null, the switch is not forwarded to chatSink.
        val cur = toRoomSong(aSong) ?: return
        AppLog.info("[AIQA-LM][ack] onLmSwitch iid=$iid, on=$on, by=$from, currIid=${cur.iid}, currSongType=${cur.songType}, currMicType=${cur.micType}, currOpenAiQAWebLM=${cur.isOpenAiQAWebLM()}")
        chatSink?.setLmSwitch(iid, on)
    }

    override fun onMoveSong(iid: Long, usrId: Long, tgtIdx: Int) {
        AppLog.info("onMoveSong $iid $usrId $tgtIdx")
        // When the iid is not in the records, nothing is sent or logged.
        val cc = getSongRecords().moveToIndex(iid, tgtIdx) ?: return
        analytics.sendMoveSongMessage(cc)
        startCountUpdates()
        // The move is logged only when the current user made it.
        if (isCurrentUser(usrId)) {
            val d = getDelegateInfo()
            d.record(usrId, getRoomId(), PribeTecEntry.MoveObtaFen(cc))
        }
    }

    override fun onNextSong(aSong: QueueSong?, aUser: QueueUser?) {

        val iid = aSong?.iid?.toLong() ?: return
        // A missing user becomes 0L, which the checks below treat as "no user".
        val currId = aUser?.userId.let { it ?: 0L }
        AppLog.info("onNextSong $iid $currId")
        val cc = getSongRecords().removeByKey(iid)
        var willClearAll = false
        if (cc != null) {
            analytics.sendOverSongMessage(cc, currId)
            startCountUpdates()
            updateSingingStatus(cc)
            if (isSelf(cc)) {
                getCacheLoaderValue().refresh()
                val delegate = getDelegateInfo()
                // For example, currId 0 is logged as null, while currId 42 is logged as 42.
                delegate.record(getUserIdValue(), getRoomId(), PribeTecEntry.SongNextLog(cc, getSettingsValue(), currId.takeIf { 0L < it }))
            }
            // ClearAll is flagged only when the finished song was the local user's and a
            // different, nonzero user who is an admin ended it.
            willClearAll = isSelf(cc) && 0L < currId && cc.uid != currId && getUserProfile(currId.toString()).isAdmin
        }
        // Resources for the iid are released even when no queued record matched it.
        releaseResources(iid)
        if (willClearAll) {
            // The ClearAll emit runs in a coroutine, after releaseResources has already run.
            launch { getMessageFlowState(this@OkeLiveSdk).emit(HostMusicUiState.ClearAll) }
        }
    }

    override fun onOkePlayerStateChange(state: OkePlayerState) {
        // This names the PlayerStateListener default explicitly, because several supertypes
        // declare this callback.
        super<PlayerStateListener>.onOkePlayerStateChange(state)
        if (state == OkePlayerState.Close) {
            // The position is saved on Close, before the song log item is finished.
            val position = getLiveInstance().getPosition().toInt()
            getSettingsValue().updatePosition(position)
            val currentSong = getCurrentSongFlowValue().value
            currentSong?.let { s->
                if (isSelf(s)) {
                    val obtaFenManager = ObtaFenManager
                    val obtaFenItem = obtaFenManager.getOrCreateCurrentItem()
                    // For songType 2 the songId is stored as a record id.
                    if (s.songType == 2) {
                        obtaFenItem.setRecordId(s.songId)
                    } else {
                        obtaFenItem.setSongId(s.songId)
                    }
                    obtaFenItem.setOptionType(OperationType.SINGEND)
                    obtaFenItem.setSongType(s.songType)
                    obtaFenItem.setSongTime(s.songTime)
                    obtaFenItem.setSingTime(getSettingsValue().singTime)
                    obtaFenItem.setRoomId(getRoomId().toString())
                    obtaFenManager.finishCurrentItem()
                }
            }
        } else if (state == OkePlayerState.Play) {
            launchJob {
                val lmState = this@OkeLiveSdk.state?.value
                val participating = lmState?.role?.let { isParticipator(it) } ?: false
                // A participating role turns phone monitoring off and looks up the magic value
                // with fixed arguments instead of the current song's.
                val cfg = if (participating) {
                    setPhoneMonitorOn2(false)
                    MagicValueHelper.getMagicValue(
                        false,
                        "0"
                    )
                } else {
                    setPhoneMonitorOn2(KAudio.isHeadSetOn())
                    MagicValueHelper.getMagicValue(
                        getCurrentSongFlow(this@OkeLiveSdk).value?.micType == HostRole.Compere,
                        getCurrentSongFlow(this@OkeLiveSdk).value?.songId
                    )
                }
                // AIQA songs always get zero accompaniment volume, whatever the config says.
                if(getCurrentSongFlow(this@OkeLiveSdk).value?.micType != HostRole.AIQA){
                    setAccompanyVolume(cfg.accompanyVolume)
                }else{
                    setAccompanyVolume(0.00f)
                }
                setRecordOkeProperty(cfg.recordProperty)
                setReverbOkeProperty(cfg.reverbProperty)
                applyIntSetting(cfg.intSetting)
                setAmationVolume(cfg.amationVolume)
                val liveInstance = getLive(this@OkeLiveSdk)
                val ls = this@OkeLiveSdk.state?.value?.takeIf { isParticipator(it.role) }
                // For participators, muting follows their own muted state, and the early return
                // skips the song-based rule below.
                if(ls != null){
                    liveInstance.setIsMute(ls.isUserMuted())
                    onRecordOpened(this@OkeLiveSdk)
                    return@launchJob
                }
                // Mute unless the song is the local user's, a backup song, or YT sing is enabled.
                // With no current song, null == true is false, so the user is not muted.
                liveInstance.setIsMute(getCurrentSongFlow(this@OkeLiveSdk).value?.let {
                    !(isSelf(it) || isBackupsSong(it) || getRoomState(this@OkeLiveSdk).isYtSingEnabled())
                } == true)
                onRecordOpened(this@OkeLiveSdk)
            }
            // The recorder sync runs one second after Play, separately from the job above.
            scope.launch {
                delay(1000L)
                getRecorder(this@OkeLiveSdk)?.sync()
            }
        }
    }

    override fun onPrioritySong(f: Long, h: Long, g: Int, count: Short) {
        AppLog.info("onPrioritySong $f $h $g ${count.toInt()}")
        launchJob {
            val song = getSongStore(this@OkeLiveSdk).moveToIndex(f, g) ?: return@launchJob
            this@OkeLiveSdk.getPlayerConfig().setPriorities(f, longArrayOf(h))
            // A priority message is sent only if the audio source is active, the song is the local
            // user's, or h is the current user.
            if (getAudioSource(this@OkeLiveSdk).isActive() || isSelf(song) || isUserUid(this@OkeLiveSdk, h)) {
                val user = resolveUser(this@OkeLiveSdk, getUserRepository(this@OkeLiveSdk), h)
                if (user != null) {
                    getAnalytics(this@OkeLiveSdk).sendPriorityMessage(song, user)
                }
            }
        }
    }

    override fun onRecvLyric(c: ByteArray?) {
        AppLog.info("onRcvLyric")
        c ?: return
        launchJob {
            val currentLiveInfo = getCurrentSongFlow(this@OkeLiveSdk)
            val current = currentLiveInfo.value ?: return@launchJob
            val result = LyricShareHelper.parseLyric(song = current, lyricData = c)
            result?.let {
                val (index, lyrics) = it
                // If the current song became null in the meantime, the update keeps it null.
                currentLiveInfo.update { currentSong ->
                    currentSong?.copy(lyricIndex = index, lyrics = lyrics)
                }
            }
        }
    }

    override fun onRecvMsg(aMsg: ByteArray?, aUser: QueueUser?) {
        // A missing sender is logged and passed on as 0L.
        val flag = aUser?.userId.let { it ?: 0L }
        AppLog.info("onRcvMsg $flag")
        aMsg ?: return
        try {
            val rawMessageString = aMsg.decodeToString()
            AppLog.infoLazy { rawMessageString }
            // Malformed JSON is logged and dropped. The outer catch covers failures after parsing.
            val message = runCatching<LiveMessage> { GSON.fromJson(rawMessageString, LiveMessage::class.java) }
                .onFailure { AppLog.error(it, "fromJsonSafely") }
                .getOrNull()
            val e = message?.let { it.withUserAndCard(flag) }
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
        launchJob {
            val user = this@OkeLiveSdk.fetchSongForUser(getUserRepository(this@OkeLiveSdk), usrId)
            getSongQueue(this@OkeLiveSdk)?.removeUser(user)
            getMixer(this@OkeLiveSdk)?.onSongSelected(usrId, iid)
        }
    }
}
