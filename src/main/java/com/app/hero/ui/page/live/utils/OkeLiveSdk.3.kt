package com.app.hero.ui.page.live.utils

import session.CarAnimation
import com.app.hero.library.Flag
import com.app.hero.model.DecorItem
import com.app.hero.model.GSON
import com.app.hero.model.LiveSong
import com.app.hero.model.MessageType
import com.app.hero.model.ServerMsgType
import com.app.hero.model.TrackInfo
import com.app.hero.model.UserProfile
import com.app.hero.model.isBackupsSong
import com.app.hero.ui.page.live.LiveConfig
import com.app.hero.ui.page.live.LiveEntityMapper
import com.app.hero.ui.page.live.RoomDecorateBg
import com.welrafen.kaudio.KAudio
import com.welrafen.okelive.OkeLive
import com.welrafen.okelive.QueueSong
import controller.AdController
import convert.toVolumeLevel
import filter.BadWordMonitor
import java.util.LinkedHashMap
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import com.app.hero.ui.page.live.utils.PlayerCallback
import player.PlayerContext
import player.isSelf
import util.debugLog

class OkeLiveSdk(
    private val songEventDelegate: SongEventListener,
    private val playerContext: PlayerContext,
    private val mediator: LiveSdkFacade,
    private val messageQueue: MessageQueue,
) : BaseLiveSdk(),
    LiveSdk,
    SongEventListener,
    VolumeController, PlayerCallback,
    KAudio.HeadSetStateListener, PlayerStateListener {

    private var giftListener: GiftListener? = null
    private var roomObserver: RoomObserver? = null
    private var status = 0
    private var config: LiveConfig? = null
    private var youTubeManager: YouTubeManager? = null
    private var chatSink: ChatSink? = null
    private var aiqaSource: AiqaSource? = null
    private var currentSongRecord: SongRecord? = null
    private val giftCache = LinkedHashMap<Long, UserProfile>()

    private val errorText = MutableStateFlow("")
    private val errorChannel = MutableSharedFlow<Throwable>()


    private fun applyRankUpdate(message: LiveMessage) {
        message.badge?.let { badge ->
            if (badge is MessageBody.RoomBackground) {
                launchJob {
                    roomStateFlow.update { info ->
                        info.copy(
                            roomDecorate = info.roomDecorate?.copy(
                                roomBg = RoomDecorateBg(
                                    badge.url,
                                    badge.maskAlpha
                                )
                            )
                        )
                    }
                    val entity = LiveEntityMapper.toRoomEntity(roomStateValue)
                    roomDao().insertMessage(entity)
                }
            }
        }
    }

    private fun processLiveMessage(
        message: LiveMessage,
        flag: Int
    ) {
        // With skipSelf set, the user's own messages reach no handler at all.
        if (Flag.checkFlags(flag, LiveMessageFlag.skipSelf) && message.isSelf) {
            wn.a_2.a.i("is self ${message.type}, ignore!")
            return
        }
        wn.a_2.a.h("processLiveMsg ${message.type}, ${message.serverMsgType}, ${message.content}")
        // Burst and LuckBubble end here. None falls through to the type dispatch, and any other
        // server type is dropped.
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

        when (message.type) {
            MessageType.TEXT,
            MessageType.PRIVATE_CHAT,
            MessageType.GIFT -> {
                // Only room gifts reach the gift listener. Every gift still goes to the chat.
                if (MessageType.GIFT == message.type && message.isRoom) {
                    giftListener?.onGiftMessage(message)
                }
                if (MessageType.PRIVATE_CHAT == message.type) {
                    // 被屏蔽用户的私聊不转发
                    if (message.isSelf || (message.isRoom && !(isUserBanned(message.sendUserId)))) {
                        val m = filterMessageText(message)
                        dispatchChatMessage(m)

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
                        // A text with a count of exactly 1 goes only to the chat. Any other count
                        // is also dispatched.
                        if (message.count != 1) {
                            dispatchMessage(message)
                        }
                    }

                    MessageType.PRIVATE_CHAT -> {
                        (message.badge as? MessageBody.RoomMsgSet)?.let {
                            handleCardEvent(it)
                        }
                    }
                    else -> Unit

                }
            }

            MessageType.ENTER,
            MessageType.HONOR -> dispatchMessage(message)

            MessageType.SYSTEM -> chatSink?.post(message)

            MessageType.USER_LIST -> forwardChatText(message)

            MessageType.COUNTER -> applyRankUpdate(message)
            MessageType.STATE -> handleUserMessages(message)

            MessageType.SONG -> {
                forwardToMixer(message)
            }

            else -> {
                wn.a_2.a.i("unknown message type:${message.type}")
            }

        }


    }

    //转发消息到聊天室
    private fun forwardToChat(message: LiveMessage) {
        // Nothing is posted unless the message is visible to the current session key and
        // decoration allows forwarding.
        if (message.isVisibleTo(sessionKeyValue).not() || DecorItem.canForwardChat(this).not()) return
        launchUi {
            postToChatRoom(message)
        }
    }

    private fun toRoomSong(queueSong: QueueSong): RoomSong? {
        // A cached record wins. Otherwise songData is parsed as JSON, and a parse failure or
        // missing data yields null. iid and userId always come from the queue song, not from the
        // JSON.
        val roomSong = songRecords.findByKey(queueSong.iid)
        if (roomSong != null) {
            return roomSong
        } else {
            return queueSong.songData?.run {
                val json = String(this)
                wn.a_2.a.h("asRoomSong: $json")
                runCatching<RoomSong> { GSON.fromJson(json, RoomSong::class.java) }
                    .onFailure { wn.a_2.a.d(it, "fromJsonSafely") }
                    .getOrNull()
            }?.copy(
                iid = queueSong.iid,
                userId = queueSong.userId
            )
        }
    }

    private fun updateSingingStatus(e: LiveSong) {
        // Blocks the calling thread until every listener has handled the callback, so the settings
        // below are written only after all listeners return.
        runBlocking {
            listeners.forEach { it.handle(LiveListeners.Callback.SongCallback(e)) }
        }
        if (e.isSelf) {
            settingsValue.setMusicVolume(toVolumeLevel(AdController.getInstance().volume))
            settingsValue.setVoiceVolume(toVolumeLevel(roomState.voiceVolume()))
            settingsValue.setReverbType(roomState.player()?.effect?.reverbType() ?: 0)
            settingsValue.setEqType(roomState.player()?.effect?.eqType() ?: 0)
            // 取出待用的录音快照后清空
            val pendingRecord = roomState.pendingRecord()
            val snapshot = pendingRecord.get()
            pendingRecord.set(null)
            settingsValue.setRecordSnapshot(snapshot)
            settingsValue.setLatency(roomState.latency)
            // The guide flag is written as 1 or 0 on every own song, so a value from an earlier
            // song never carries over.
            if (e.hasGuideVocal()) {
                settingsValue.guideVocal()?.setHasGuide(1)
            } else {
                settingsValue.guideVocal()?.setHasGuide(0)
            }
            debugLog(
                "导唱",
                "是否有导唱:" + e.hasGuideVocal(),
                " 导唱的使用:" + settingsValue.guideVocal()?.usage(),
                " 导唱协议状态:" + settingsValue.guideVocal()?.agreementState()
            )
        }
    }

    private suspend fun checkCarAnimation(carAnim: CarAnimation) {
        var needStartHansheng = false
        var needStartPrelude = false
        val car = roomStateValue.carInfo

        if (audioSourceValue.carSoundOn() && car?.isValid() == true) {
            val f = requestPage(0)
            // The car sound restarts when there is no earlier page, or when the gap since it
            // exceeds the car duration. For example, car timestamp 10000, page timestamp 4000 and
            // duration 5000 give a gap of 6000, which is over 5000, so it restarts.
            needStartHansheng = (f == null || (car.timestamp() - f.timestamp()) > car.duration())
        }
        if (carAnim.hasPrelude()) {
            val f = requestPage(type = 1)
            // Same rule for the prelude, using preludeTime and preludeDuration instead of the car
            // values.
            needStartPrelude = (f == null || (roomStateValue.preludeTime() - f.timestamp()) > roomStateValue.preludeDuration())
        }
        // Read once before either branch, so both tracking calls get the same anchor. It is null
        // when there is no car or no progress.
        val hanShengTimeAnchor: String? = car?.progress()?.toString()

        if (needStartHansheng || needStartPrelude) {
            if (needStartHansheng) {
                // car is non-null here, because needStartHansheng can only become true inside the
                // branch where car?.isValid() returned true.
                requestProgress(0, car!!.timestamp(), car.duration())
            }

            if (needStartPrelude) {
                requestProgress(1, roomStateValue.preludeTime(), roomStateValue.preludeDuration())
            }

            mediator.trackCarProgress(
                currentSongRecord,
                needStartHansheng,
                needStartPrelude,
                hanShengTimeAnchor
            )
        }

        // Car state is tracked whenever a car exists and the effect is on, whether or not a
        // progress restart was requested above.
        if (car != null && audioSourceValue.carEffectOn()) {
            mediator.trackCarState(roomStateValue, currentSongRecord, needStartHansheng, hanShengTimeAnchor)
        }
    }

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
            if (playerConfig.isEnabled()) 1L else 0L
        )
    }


    private fun resolveSongSource(song: LiveCurrentSong): SongSourceType? {
        return when {
            // AIQA is checked first, so it wins even for a YouTube track. Backup YouTube songs get
            // no source.
            song.songType() == TrackInfo.AIQA -> aiqaSource
            song.isYouTube() && !song.isBackupsSong -> youTubeManager
            else -> null
        }
    }


    private fun filterMessageText(message: LiveMessage): LiveMessage {
        if ((message.type == MessageType.TEXT || message.type == MessageType.PRIVATE_CHAT) && roomStateValue.filterEnabled()) {
            // Empty content, a missing or "0" sender, or the user's own message when
            // skipSelfFilter is on are returned unfiltered. Otherwise only the content of the copy
            // changes.
            if (message.content.isNullOrEmpty() || message.fromUid.isNullOrEmpty() ||
                message.fromUid == "0" || (message.isSelf && roomStateValue.skipSelfFilter())
            ) {
                return message
            }
            return message.copy(content = BadWordMonitor.instance().filter(message.content))
        }
        return message
    }


    private suspend fun dispatchCarAnimation(carAnim: CarAnimation) {
        // Skipped animations are never emitted to collectors.
        if (carAnim.isSkipped()) return
        carAnimFlow.emit(carAnim)
    }

}
