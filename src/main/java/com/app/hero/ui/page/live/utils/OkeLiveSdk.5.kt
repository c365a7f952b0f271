package com.app.hero.ui.page.live.utils

import app.bgmusic.KtvMusicPlayer
import com.app.hero.library.Flag
import com.app.hero.model.HostRole
import com.app.hero.model.TrackInfo
import com.app.hero.model.isBackupsSong
import com.app.hero.model.toJson
import com.welrafen.kaudio.KAudio
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import pagination.pagerFlow
import playback.PlaybackListener
import app.obtafen.OperationType
import app.obtafen.ObtaFenManager

class OkeLiveSdk : BaseLiveSdk(),
    LiveSdkApi,
    LiveSdkCallbacks,
    LiveAudioControl,
    PlaybackListener,
    KAudio.HeadSetStateListener,
    LiveSongControl {

    private var recorder: AudioRecorder? = null
    private var giftListener: BannerStyle? = null
    private var audioSession: KtvMusicPlayer? = null
    private var voicePlayer: VoicePlayer? = null
    private var looping = false
    private val analytics: MicStateRecorder

    // 特殊房间时，把消息里的 RoomConfig 转发到消息流
    private fun forwardSongMessage(message: LiveMsg) {
        if (getRoomStateValue().isSpecialRoomType().not()) return
        (message.getBadge() as? RoomConfig)?.let {
            launch {
                messageFlowState.emit(it)
            }
        }
    }

    override fun sendLiveMsg(
        msg: LiveMsg,
        flag: Flag,
        vararg tgtIds: Long,
    ) {
        try {
            // && binds tighter than ||, so an exact flagFirst is always handled locally, while a
            // combined flag set needs a sending user.
            if (flag == MessageSenderHolder.flagFirst || flag.checkFlags(MessageSenderHolder.flagFirst) && msg.hasSendUser()) {
                handleRoomMessage(msg)
            }

            if (flag.checkFlags(MessageSenderHolder.flagSecond)) {
                val s = toJson(msg)
                s?.toByteArray()?.let {
                    // An empty target list is passed as null, not as an empty array.
                    getLiveInstance().sendMsg(it, if (tgtIds.isEmpty()) null else tgtIds)
                }
            }
        } catch (e: Exception) {
            // Failures are logged and swallowed, so the caller gets no signal that the send
            // failed.
            wn.a_2.d(e, "sendRoomMsg")
        }
    }

    //////////////////// 收音相关
    // 以下属性均按属性名代理到 OkeLive
    override var reverbGain: Float by okeLiveRecord

    override var recordVolume: Float by okeLiveMain

    override fun setUserMute(mute: Boolean, userId: Long) {
        if (userId == getUserIdValue()) {
            getLiveInstance().setIsMute(mute)
            analytics.setMuted(getSessionKeyValue(), mute)
        } else {
            // 其他连麦用户的麦克风
            getLiveInstance().lmAllMicMute(!mute, userId)
        }
    }

    override val amationVolume: Float by okeLiveAmation

    override var leadSongPublic: Boolean by okeLivePublicLeadSong

    override fun kickUser(userId: Long) {
        observeCurrentSong().value?.let {
            getLiveInstance().acceptLm(it.iid, userId)
        }
    }

    override suspend fun awaitStart() {
        recorder?.start()
    }

    override fun setHd(hd: Boolean) {
        getLiveInstance().setHighDefinition(hd)

        // Counters reset and singing starts only when a live song exists; HD is applied either
        // way.
        getChallenge().state.value?.liveSong?.let { song ->
            songStats().counters.rank = 0
            songStats().counters.count = 0
            songStats().counters.total = 0

            // 演唱打点
            ObtaFenManager.getOrCreateCurrentItem().also { obtaFen ->
                if (song.songType == 2) {
                    obtaFen.recordId = song.sourceId
                } else {
                    obtaFen.songId = song.sourceId
                }
                obtaFen.optionType = OperationType.SINGSTART
                obtaFen.songType = song.songType
                obtaFen.songTime = song.songTime
                obtaFen.roomId = getRoomId().toString()
                // All log fields must be set before the item is finished.
                ObtaFenManager.finishCurrentItem()
            }

            when {
                // Branch order matters: the compere role wins over a QC song, and backup QC songs
                // go to plain startSing.
                song.role == HostRole.Compere -> getLiveInstance().startHostSing()
                song.isQcSong && !song.isBackupsSong -> getLiveInstance().startMainQCSing()
                else -> {
                    getLiveInstance().startSing()
                }
            }
        }
    }

    override fun priorityList(id: Long, filter: Boolean): Flow<z2.r0_2<TrackInfo>> {
        return pagerFlow {
            getPlayerConfig().prioritySongSource(id, filter)
        }.mapData {
            it.song
        }.flowOn(kotlinx.coroutines.e1_2.b())
    }

    override suspend fun awaitStop() {
        recorder?.stop()
    }

    override var is16kBufOut: Boolean by okeLiveBuffer16kOke

    override suspend fun awaitPause() {
        recorder?.pause()
    }

    fun countSongsOfUser(uid: Long): Int {
        return getSongRecords().count { it.uid == uid }
    }

    override suspend fun resolvePosition(skipCurrentSong: Boolean): Float {
        // Fallback order: current song time (unless skipped), then session duration, then voice
        // player position, then live instance position.
        return (if (!skipCurrentSong) observeCurrentSong().value?.resolveSongSource()?.currentTime else null)
            ?: audioSession?.duration?.toFloat()
            ?: voicePlayer?.awaitPosition()
            ?: getLiveInstance().position.toFloat()
    }

    override fun moveToTop(iid: Long) {
        val current = getCurrentSongFlowValue().value
        // Nothing happens unless iid matches the current song.
        if (current != null && iid == current.iid) {
            getLiveInstance().nextSong()
        }
    }
}
