package com.app.hero.ui.page.live.utils

import android.media.AudioManager
import session.CarAnimation
import app.ids.AudioFocusListener
import app.ids.CloseableScope
import app.core.isSelf
import app.pribetec.LogKeys
import app.pribetec.RoomEvent
import app.pribetec.putParam
import app.obtafen.OperationType
import app.obtafen.ObtaFenManager
import com.app.hero.model.Payable
import com.welrafen.kaudio.KAudio
import com.welrafen.okelive.QueueSong
import com.welrafen.okelive.QueueUser
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class OkeLiveSdk : LiveController, LiveRoomService,
    LiveListenerAdapter(),
    PlayerControl,
    AudioFocusListener, KAudio.HeadSetStateListener, PlayerStateListener {

    private var mPrivateApi: LiveRoomController? = null
    private var aiQaManager: AIQAManager? = null
    private val closeableScope: CloseableScope
    private val analytics: LiveAnalytics
    private val userRepository: LiveUserCache


    override fun on16kBufOut(aBuf: ByteArray?, aBufSize: Int) {
        super.on16kBufOut(aBuf, aBufSize)
        // Null or empty buffers are not forwarded.
        if (aBuf?.isNotEmpty() == true) {
            aiQaManager?.sendAudio(aBuf)
        }
    }

    override fun onAcceptLm(aSong: QueueSong?, aUser: QueueUser?, aByUser: QueueUser?) {
        // An event without a song or user is dropped. A missing operator is reported as 0.
        val songId = aSong?.iid ?: return
        val userId = aUser?.userId ?: return
        val operatorUserId = aByUser?.userId ?: 0L
        wn.a_2.a.a("onLmAccept $songId $userId by $operatorUserId")

        launchJob {
            val user = userRepository.loadUser(userId)
            mPrivateApi?.operateUser(user, operatorUserId)
            aiQaManager?.onSongRemoved(userId, operatorUserId, songId)
            if (isCurrentUser(userId)) {
                getLive().setHighDefinition(false)
                getLive().setOkePlayerListener(this@OkeLiveSdk)
            }

        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // Only transient and permanent loss count. Loss that allows ducking keeps the room
        // running, and so do songs of type 5 or 8.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            roomCurrentSongFlow().value?.takeIf {
                it.type() != 5 && it.type() != 8
            }?.let {
                exitLive()
            }
        }
    }

    override fun onDeleteSong(aSong: QueueSong?, aUser: QueueUser?) {
        val songId = aSong?.iid ?: return
        val operatorUserId = aUser?.userId ?: 0L
        wn.a_2.a.f("onDeleteSong $songId")
        // If no record matches, no analytics, count refresh or report happen.
        getSongRecords().removeFirst(songId)?.let {
            analytics.sendDeleteSongMessage(it, operatorUserId)
            startCountUpdates()
            if (isCurrentUser(operatorUserId)) {
                logManager().report(
                    operatorUserId,
                    getRoomId(),
                    RoomEvent.DeleteSong(it)
                )
            }
        }

    }

    override fun onDeleteUser(aDeledUser: QueueUser?, aUser: QueueUser?) {
        val userId = aDeledUser?.userId ?: return
        val operatorUserId = aUser?.userId ?: 0L
        wn.a_2.a.f("onDeleteUser $userId by $operatorUserId")
        launchJob {
            userRepository.deleteUser(userId)
            // The user is resolved after deletion, and the cache entry is cleared only after that
            // lookup.
            val targetUserId = userRepository.resolveUser(userId)
            if (targetUserId != null) {
                analytics.sendDeleteUserMessage(targetUserId, operatorUserId)
            }
            userRepository.clearCache(
                longArrayOf(userId)
            )
        }

        // The singer of the current song is muted before their records are dropped, while the song
        // can still be matched by uid.
        val finalState = roomCurrentSongFlow().value?.takeIf { it.uid == userId }
        if (finalState != null) {
            muteUser(finalState.itemId())
        }
        getSongRecords().removeIf { it.uid == userId }
        startCountUpdates()
        // Local records are cleaned and the count refreshed before the base handler runs.
        super.onDeleteUser(aDeledUser, aUser)
        // Removing the current user closes the room for them.
        if (isCurrentUser(userId)) {
            eventFlow().update {
                LiveEvent.Closed
            }
        }
    }

    override fun onDisConnected() {
        wn.a_2.a.f("onDisConnected")
        setConnected(false)
        audioFocus().abandon()

        // Idle becomes Connecting and Closed stays Closed, so a disconnect never reopens a closed
        // room. Any other state becomes Paused.
        eventFlow().update {
            when (it) {
                LiveEvent.Idle -> {
                    LiveEvent.Connecting
                }

                LiveEvent.Closed -> {
                    LiveEvent.Closed
                }

                else -> {
                    LiveEvent.Paused
                }
            }
        }
        getCacheLoaderValue().clear()
        getSongRecords().clear()
        // With no current song, 0 is passed.
        muteUser(currentSongFlow().value?.itemId() ?: 0L)

        val current = getSettingsValue().lastTime()
        getSettingsValue().setLastTime(System.currentTimeMillis())
        // The previous lastTime is read before it is overwritten, so result is the time elapsed
        // since the last recorded event. For example, a stored 1,000 and a current time of 4,500
        // give 3,500.
        val result = getSettingsValue().lastTime() - current
        logManager().report(
            getUserIdValue(),
            getRoomId(),
            RoomEvent.Disconnected(
                result,
                getRoomState().summary()
            )
        )

        logManager().logEvent(LogKeys.Event.Disconnected) {
            putParam(LogKeys.Param.ROOM_ID, getRoomId())
        }
        super.onDisConnected()
    }


    override fun onEnterSuccess() {
        wn.a_2.a.f("onEnterSuccess")
        setConnected(true)
        // Focus is requested only when it is not already held, so re-entering does not stack
        // requests.
        if (!audioFocus().isHeld()) {
            audioFocus().request(this)
        }
        eventFlow().update {
            LiveEvent.Playing
        }
        getLive().setListenerVolume(audioSettings().listenerVolume())

        launch {
            val state = CarAnimation(
                time = liveEntry.enterTime(),
                song = liveEntry.toPlaybackSong(),
            )
            wn.a_2.a.f("onEnterSuccess $state")
            // handleAction runs whether or not a session is started.
            if (sessionPolicy.isEnabled()) {
                startSession(state)
            }
            handleAction(state)

        }
        val current = getSettingsValue().lastTime()
        getSettingsValue().setLastTime(System.currentTimeMillis())
        val result = getSettingsValue().lastTime() - current
        logManager().report(
            getUserIdValue(),
            getRoomId(),
            RoomEvent.EnterSuccess(
                result,
                getRoomState().summary()
            )
        )

        logManager().logEvent(LogKeys.Event.EnterSuccess) {
            putParam(LogKeys.Param.ROOM_ID, getRoomId())
        }

        super.onEnterSuccess()
    }


    override fun onExitLm(aSong: QueueSong?, aUser: QueueUser?, aByUser: QueueUser?) {
        val songId = aSong?.iid ?: return
        val userId = aUser?.userId ?: return
        val operatorUserId = aByUser?.userId ?: 0L
        wn.a_2.a.a("onLmExit $songId $userId $operatorUserId")

        launchJob {
            val user = userRepository.loadUser(userId)
            // The lambda tells removeById whether the removed user is the current one.
            mPrivateApi?.removeById(user, operatorUserId) {
                isCurrentUser(userId)
            }
            aiQaManager?.onSongAssigned(userId, operatorUserId, songId)
        }
    }

    override fun onFailed(c: Int, d: String?) {
        wn.a_2.a.f("onFailed $c $d")
        when (c) {
            1, 2 -> {
                val current = getSettingsValue().lastTime()
                getSettingsValue().setLastTime(System.currentTimeMillis())
                val result = getSettingsValue().lastTime() - current
                logManager().report(
                    getUserIdValue(),
                    getRoomId(),
                    RoomEvent.Failed(
                        result,
                        getRoomState().summary()
                    )
                )
            }

            3 -> {
                val currentSongRecord = currentSongFlow().value
                if (currentSongRecord != null) {
                    // For a song that is not the user's own, this returns from onFailed itself, so
                    // the error below is never emitted.
                    if (!currentSongRecord.isSelf()) return
                    val obtaFenCollector = ObtaFenManager.newEntry()
                    // For type 2 the id is logged as the alternate song id rather than the song
                    // id.
                    if (currentSongRecord.type() == 2) {
                        obtaFenCollector.setAltSongId(currentSongRecord.songId())
                    } else {
                        obtaFenCollector.setSongId(currentSongRecord.songId())
                    }
                    obtaFenCollector.setOperation(OperationType.SINGEND)
                    obtaFenCollector.setType(currentSongRecord.type())
                    obtaFenCollector.setSerial(currentSongRecord.serial())
                    obtaFenCollector.setScore(-1.0)
                    obtaFenCollector.setRoomId(getRoomId().toString())
                    ObtaFenManager.flush()
                }
            }
        }
        // Every code reaches here, including codes not listed above, unless the branch above
        // returned early.
        closeableScope.launch {
            errorChannel.emit(Payable(c, d))
        }
    }


    override fun onGetSongModeIsSys(aSong: QueueSong?): Boolean {
        // Returns false when the song is null or no instance exists for it.
        return aSong?.let {
            getLiveInstance(it)?.checkSongMode()
        } ?: false
    }

    override fun onGiveupSing(aSong: QueueSong?) {
        val songId = aSong?.iid ?: return
        wn.a_2.a.f("onGiveUpSing")
        getSongRecords().removeFirst(songId)?.let {
            analytics.sendGiveUpSongMessage(it)
            startCountUpdates()
            if (it.isSelf()) {
                logManager().report(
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

    override fun onLmAllMicMute(aOpUser: QueueUser?, aUser: QueueUser?, on: Boolean, isAll: Boolean) {
        wn.a_2.a.a("onLmAllMicMute ${aUser?.userId} ${!on} ${aOpUser?.userId}")
        // on means the mic is live, so the mute flag is its inverse.
        val isMuted = !on
        val userId = aUser?.userId

        if (isAll) {
            // Global mute toggle
            val shouldMuteLocal = mPrivateApi?.liveState()?.value?.role() == LinkRole.Participator
            if (shouldMuteLocal) {
                getLive().setIsMute(isMuted)
            }
            mPrivateApi?.onAllMicMute(isMuted)
        } else {
            // Targeted mute: only the affected user should react
            if (isCurrentUser(userId)) {
                getLive().setIsMute(isMuted)
            }
        }
    }


}
