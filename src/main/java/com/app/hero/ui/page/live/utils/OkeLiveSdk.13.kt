package com.app.hero.ui.page.live.utils

import app.pribetec.AnalyticsParams
import com.app.hero.model.GsonProvider
import com.app.hero.model.LiveSong
import com.app.hero.model.LiveSongAlbum
import com.app.hero.model.LiveUser
import com.app.hero.model.SongLive
import com.app.hero.ui.page.live.LevelCfg
import com.app.hero.ui.page.live.LevelInfo
import com.welrafen.kaudio.KAudio
import com.welrafen.okelive.OkePlayerState
import com.welrafen.okelive.QueueSong
import config.PlayerConfig
import engine.EngineCallback
import gift.GiftUpdate
import app.live.MagicValueHelper
import java.nio.ByteBuffer
import java.util.Arrays
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.e1_2
import kotlinx.coroutines.flow.c0_2
import kotlinx.coroutines.flow.g_2
import kotlinx.coroutines.launch
import music.BgMusicItem
import util.UserIdParser

class OkeLiveSdk private constructor(
    private val delegate: SongEventListener,
) : LiveListenerAdapter(), LiveController, SongEventListener, VolumeController,
    EngineCallback, KAudio.HeadSetStateListener, PlayerStateListener {

    override fun setSongInfo(info: SongLive) {
        launch {
            // When the current record is accepted by isCurrentRecord, the song is neither added
            // nor logged.
            if (isCurrentRecord(currentSongRecord)) {
                return@launch
            }
            val creatorInfo = liveInfo.getCreatorInfo()
            val song = RoomSong(currentSongRecord, info, creatorInfo)
            // A failed serialization drops the song silently, with no addSong2 call and no log
            // entry.
            val json = GsonProvider.toJson(song) ?: return@launch
            val bytes = json.toByteArray(Charsets.UTF_8)

            // Chorus slots are only offered for non-normal songs when the room allows chorus
            val chorusCount: Byte = if (song.getAlbum() == LiveSongAlbum.Normal || !liveInfo.canSupportChorus()) {
                0
            } else {
                liveInfo.getChorusMaxCount()
            }
            // Mic slots: the song's own limit first, else the room default
            val lmCount: Byte = (if (song.getAlbum() == LiveSongAlbum.Chorus || song.isSongDisabled()) {
                0
            } else if (song.isOpenAiQAWebLM() && song.getMaxLmCount() > 0) {
                song.getMaxLmCount()
            } else if (liveInfo.isMEnabled()) {
                liveInfo.getDefMaxLmCount()
            } else {
                0
            }).toByte()
            getLive().addSong2(bytes, getSessionType(), chorusCount, lmCount)

            // The message is a lambda, so song.toString() is only built if the logger asks for it.
            delegateInfo.log(
                AnalyticsParams.Live.Song.ADD, { song.toString() }
            )
        }
    }

    override fun observeRoomEvents(): c0_2<RoomEvent> = roomEventFlow

    override suspend fun updateGift(
        id: Long,
        data: GiftUpdate?,
    ): LiveUser = dataRepository.getUserOrDefault(id, data)

    override fun removeById(id: String) {
        recorder?.removeById(id)
    }

    override fun setPlaylist(list: List<BgMusicItem>) {
        recorder?.setPlaylist(list)
    }

    override fun observeQueue(): g_2<List<LiveSong>> = songListFlow

    override fun observeVotes(): g_2<Int> = volumeFlow

    override fun onBgMusicChangedEnd(aBgId: String?) {
        recorder?.onBgMusicChangedEnd(aBgId)
    }

    /**
     * -1 is returned when there is no aiqaSource to take the buffer.
     */
    override fun onExternalSourceAudioReady(buffer: ByteBuffer, timeoutMilliseconds: Long): Int =
        aiqaSource?.onExternalSourceAudioReady(buffer, timeoutMilliseconds) ?: -1

    override fun onExternalSourceOpen(sampleRate: Int, channelCount: Int) {
        aiqaSource?.onExternalSourceOpen(sampleRate, channelCount)
    }

    override fun onGetBgMusicFileNameCallBack(aBgId: String?): String? =
        recorder?.onGetBgMusicFileNameCallBack(aBgId)

    override fun onGetRTMPUrlForQueueSong(iid: Long): String? = roomSongLink?.getUri()?.toString()

    override fun onGetSongFileName(aSong: QueueSong?): String? =
        aSong?.let { queueSong -> queueSong.toRoomSong()?.let { it.songFileName() } }


    override fun onPlayAmbientEnd(atId: Int) {
        recorder?.selectBGM(atId)
    }

    override fun onPlayAmbientToneCallBack(atId: Int): String? =
        recorder?.getMusicName(atId)

    override fun onPlayerStateChange(isSing: Boolean, aState: Int) {
        if (5 == aState) {
            // This is a snapshot of the flow at this moment, and may be null, in which case a null
            // song is passed on.
            val value = currentSongFlow.value
            MagicValueHelper.saveMagicValue(
                value?.getSong(), getPlayMode(),
                getSongMode(), getKeyColorArrays(), getKey(), getSongCount()
            )

        }
    }

    // 播放状态变化
    override fun onStreamPlayerPlayTimeChange(playTime: Float) {
        // Kotlin requires the super<PlayerStateListener> qualifier here because more than one
        // supertype supplies this member.
        super<PlayerStateListener>.onStreamPlayerPlayTimeChange(playTime)
    }

    override fun onStreamPlayerStateChange(state: OkePlayerState?, playTime: Float) {
        super<PlayerStateListener>.onStreamPlayerStateChange(state, playTime)
    }

    override fun observeUserVote(userId: String): g_2<Boolean> =
        dataRepository.containsUsersFlow(UserIdParser.parse(userId))

    fun getCurrentUser(): UserProfile =
        getUserProfile(currentSongRecord.getUserId())

    override suspend fun isLiked(id: Long): Boolean =
        dataRepository.containsUsers(longArrayOf(id))

    override fun onUpdateCacheUserInfo(userIds: LongArray?) {
        // A null array is ignored, and no refresh job is started.
        if (userIds == null) {
            return
        }
        launchJob {
            // The array is copied before the async job uses it, so changes the caller makes after
            // this returns cannot reach the job.
            val ids = Arrays.copyOf(userIds, userIds.size)
            dataRepository.clearCache(ids, true) // 强制刷新
        }
    }

    override suspend fun loadRoomInfo(): AIQASource =
        AIQASource.create(AIQAWebRes.Live(observeLiveInfo().value))

    override fun configure(cfg: LevelCfg) {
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
        getLive().startExternalSource(
            sampleRate, channelCount, duration, fadeInDur, fadeOutDur
        )
    }

    override fun getAudioEngine(): SoundEffectPlayer2 = delegate.getAudioEngine()



    override fun getLevelInfo(level: Int): LevelInfo {
        // Falls back to the empty level until configure has supplied a LevelCfg.
        return levelCfg?.getLevelInfo(level) ?: LevelInfo.getEmpty()
    }

    override fun sendLyric(text: String) {
        aiqaSource?.sendMessage(text)
    }

    override fun playBgm(id: String?, force: Boolean) {
        recorder?.playBGM(id, force)
    }

    override fun getPlayerConfig(): PlayerConfig = delegate.getPlayerConfig()

    override fun addListener(listener: LiveStateHolder.Listener) {
        getListeners().add(listener)
    }

    override fun observeMessages(): c0_2<LiveEvent> = eventFlow

    /**
     * A missing entry gives null. An entry of any other type throws ClassCastException.
     */
    override fun getSong(iid: Long): LiveSong? = getSongStore().get(iid) as LiveSong?

    companion object : LiveAccess {
        // Number of times the shared instance has been handed out
        private var activeCount: Int = 0

        fun getInstance(): LiveController {
            // String literals are interned, so this method and getOrCreate lock the same object.
            synchronized("OkeLiveSdk") {
                val sdk = instance
                return if (sdk != null) {
                    // activeCount is raised only on success. Without an instance the method throws
                    // and the count is unchanged.
                    activeCount++
                    sdk
                } else {
                    throw IllegalStateException("no OkeLive instance yet, call fun initialize(_context: OkeLiveContext) first")
                }
            }
        }

        fun getOrCreate(context: SongEventListener): LiveController {
            synchronized("OkeLiveSdk") {
                // Only the first caller's context becomes the delegate. Contexts passed by later
                // callers are ignored.
                val sdk: LiveController = instance ?: OkeLiveSdk(context).also {
                    instance = it
                }
                activeCount++
                return sdk
            }
        }

        private fun refreshCache(force: Boolean) {
            // GlobalScope ties this job to no caller, so it keeps running after the caller is
            // gone.
            GlobalScope.launch(e1_2.b()) {
                refreshCacheJob(force)
            }
        }


        // Calls the companion makes while no instance exists do nothing, or return false, 0 or an
        // empty value.
        override fun sendLiveMsg(msg: LiveMessage, flag: Int, vararg tgtIds: Long) {
            instance?.sendLiveMsg(msg, flag, *tgtIds)
        }

        override fun isUserBanned(userId: String): Boolean =
            instance?.isUserBanned(userId) ?: false
        fun getUserInfo(): UserProfile = instance?.getCurrentUser() ?: UserProfile.Empty

        fun getUserRank(uid: Long): Int {
            return instance?.countSongsOfUser(uid) ?: 0
        }

        override fun isConnected(): Boolean =
            instance?.isConnected() ?: false

        override fun getRoomId(): Int = instance?.getRoomId() ?: 0

        override fun updateAdmin(userId: String, addOrDel: Boolean) {
            instance?.updateAdmin(userId, addOrDel)
        }

        override fun getUserProfile(usrId: String): UserProfile =
            instance?.getUserProfile(usrId) ?: UserProfile.Empty

        override fun getLevelInfo(level: Int): LevelInfo {
            return instance?.getLevelInfo(level) ?: LevelInfo.getEmpty()
        }
    }
}
