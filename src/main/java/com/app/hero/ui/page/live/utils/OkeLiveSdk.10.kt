package com.app.hero.ui.page.live.utils

import audio.AudioSettings
import com.app.hero.model.Live
import com.app.hero.model.LiveSong
import com.app.hero.model.MessageType
import com.app.hero.model.UserInfo
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.ui.page.live.audience.PublicChatMsgItem
import com.welrafen.kaudio.KAudio
import gift.GiftInfoItem
import gift.GiftResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import logext.logError
import logging.Logger
import pager.pagingFlow
import app.paging.Resource
import paging.mapFlow
import paging.pagingCache
import com.app.hero.ui.page.live.utils.PlayerCallback

class OkeLiveSdk private constructor(private val delegate: SongEventListener) : LiveListenerAdapter(), LiveController, SongEventListener by delegate, VolumeController, PlayerCallback,
    KAudio.HeadSetStateListener, PlayerStateListener {

    private val errorChannel = MutableSharedFlow<Throwable>()
    private val cacheLoader = lazy { UserCacheLoader(scope, this) }
    /**
     * Created on first access with two channels for a dual-channel room and one otherwise, and
     * registered with the engine at that moment. endSession reads its initialization flag to
     * decide whether the live instance was ever started.
     */
    private val lazyScheduler = lazy {
        (LiveScriptScheduler(
            if (roomState.isDualChannel()) 2 else 1,
            this
        ).also { getEngine().addScheduler(it) })
    }
    private val lazyLyrics = lazy { KtvLyricsTracker() }
    private var liveSession: LiveSession? = null


    private val lazyCallbacks = lazy { mutableSetOf<LiveListener>() }

    private var aiqaSource: AIQAManager? = null
    private val audioLazy = lazy { AudioStreamProvider(this, this, this) }
    private val giftLazy = lazy { GiftMonitorManager(this) }

    private var currentSongRecord: RoomUser? = null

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

    override suspend fun setMainVolume(volume: Float) {
        // The listener volume is written only when it differs from the current one.
        if (getLiveInstance().getListenerVolume() != volume) {
            getLiveInstance().setListenerVolume(volume)
        }
        liveSession?.let { setVolume(it, volume) }
        getSoundEffectPlayer().setMainVolume(volume)
    }

    override suspend fun sendTextToUsers(
        text: String,
        userIds: List<Long>,
        syncTime: Boolean
    ) {
        // Nothing is sent unless a valid song record is current.
        if (currentSongRecord.isInvalidSong()) return
        analytics.sendComment(
            currentSongRecord,
            text,
            userIds,
            if (syncTime) readSongVolume(true) else 0f
        )
    }

    override fun getProfile(usrId: String): UserRole {
        // The owner check comes first, so a user who is both owner and manager gets OwnerRole.
        return when {
            currentInfo.recorderUserId == usrId -> UserRole.OwnerRole
            currentInfo.isManager(usrId) -> UserRole.ManagerRole
            else -> UserRole.MemberRole
        }
    }

    override suspend fun sendMessage(text: String) {
        if (currentSongRecord.isInvalidSong()) return
        analytics.sendText(currentSongRecord, text, MessageType.TEXT)
    }

    // Writes the value to the OkeLive setting named by the delegated property.
    override fun applyIntSetting(value: Int) {
        val liveKey = keyLive
        val property = delegatedProperties[2]
        when (property.name) {
            "key" -> liveKey.setKey(value)
            "eq" -> Logger.i("[$property.name] unsupported yet~")
            "reverbGain" -> liveKey.setReverbGain(if (AudioSettings.getInstance().isEnhanced()) 0.58f else value as Float)
            "recordVolume" -> liveKey.setRecordVolume(if (AudioSettings.getInstance().isEnhanced()) ((value as Float) * 1.5f).coerceAtMost(1.5f) else value as Float)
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

    override fun chatMessages(scope: CoroutineScope): Flow<Resource<PublicChatMsgItem>> =
        pagingFlow { chatRepository.publicChatSource(roomId) }
            .pagingCache(scope)
            .combine(
                observeCurrentSong().mapLatest { it.loadUsers() },
                transform = { list, userList ->
                    list.mapFlow { feed ->
                        feed.pairWith(userList)
                    }
                }
            ).pagingCache(scope)
            .flowOn(Dispatchers.IO)


    override suspend fun buy(target: UserInfo, giftInfo: GiftInfoItem, count: Int, result: GiftResult) {
        analytics.sendGiftMessage(
            currentInfo,
            currentSongRecord,
            target,
            giftInfo,
            count,
            result
        )
    }

    override fun showInfo(info: LiveInfo) {
        levelTracker.update(info.levelCfg)
        // The previous Live value is replaced entirely, keeping only the room id and block or
        // silence flag from info.
        liveState.update {
            Live(info.roomId, isBlockOrSilence = info.isBlockOrSilence())
        }
        liveInfo.update { info }
    }

    override fun onStateChanged(value: Boolean) {
        getLiveInstance().setPhoneMonitorOn(value)
        aiqaSource?.onInsertChanged(value)
    }

    private fun endSession() {
        launchJob {
            getUserRepository().startCacheCleanup(roomState.defaultCode)
            youTubeManager?.release()
            youTubeManager = null
            // The session is handed to prepare before the field is cleared, so later steps never
            // see a half-released session.
            liveSession?.let { prepare(it) }
            liveSession = null
            aiqaSource?.release()
            aiqaSource = null
            cacheLoader.value.release()

            // The live instance is muted, exited and released only if the scheduler was created. A
            // session that never started one skips these steps.
            if (lazyScheduler.isInitialized()) {
                awaitRepositoryReady()
                getLiveInstance().setListenerVolume(0f)
                getLiveInstance().exit()
                getLiveInstance().release()
            }

            getSoundEffectPlayer().releaseAll()

            // Cancelled last because the job itself runs in this scope's context. Cancelling
            // earlier would abort the suspending release steps above.
            scope.cancel()
        }
    }

    // Runs the job on the script queue and blocks until it finishes.
    private fun launchJob(recorderJob: suspend CoroutineScope.() -> Unit) {
        runBlocking(scope.coroutineContext) {
            try {
                getScriptQueue().execute(recorderJob)
            } catch (e: Exception) {
                Logger.logError(e) { "launchJob failed" }
            }
        }
    }

}
