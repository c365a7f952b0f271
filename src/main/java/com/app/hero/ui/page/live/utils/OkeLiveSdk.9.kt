package com.app.hero.ui.page.live.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.app.hero.model.Live
import app.ids.UserProfile
import com.app.hero.model.containsUser
import com.app.hero.model.hasAccompany
import com.app.hero.model.songKey
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveState
import com.welrafen.kaudio.KAudio
import com.welrafen.okelive.OkeLive
import com.welrafen.okelive.QueueSong
import com.welrafen.okelive.QueueUser
import device.DeviceInfo
import java.util.LinkedHashMap
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.AppLog
import session.SessionHost
import session.SessionScope
import session.isOwnSong
import tracking.Analytics
import tracking.RoomEvent
import tracking.putInt

class OkeLiveSdk @Inject constructor(
    private val scope: SessionScope,
    private val bubble: BubbleSource,
    private val analytics: SongStats
) :
    BaseOkeLiveCallback(),
    LiveRoomSdk,
    BubbleSource by bubble,
    LinkMicControl,
    SessionHost,
    KAudio.HeadSetStateListener,
    AudioCallback {

    private var recorder: LiveRecorder? = null
    private var aiqaSource: AiqaSource? = null
    private var youTubeManager: YouTubeManager? = null
    private var chatSink: ChatSink? = null
    private var giftListener: GiftListener? = null
    private var liveInfo: LiveInfo? = null
    private val liveFlow: MutableStateFlow<Live>
    private val stateFlow: MutableStateFlow<LiveState>
    private val errorText: MutableStateFlow<String?>
    private val effectStateFlow: SharedFlow<LiveEffect>
    private val volumeFlow: Flow<Int>
    private val engine: OkeLive

    private val giftCache = LinkedHashMap<Long, UserProfile?>()

    override fun onSongAdd(aSong: QueueSong, aIndex: Int, isRestore: Boolean) {
        AppLog.log("onSongAdd ${aSong.iid} ${aSong.userId} $aIndex")
        val rsong = toRoomSong(aSong) ?: return
        val songId = aSong.iid
        if (aIndex == 0) {
            songQueue().addFirst(songId, rsong)
        } else {
            songQueue().add(songId, rsong, aIndex)
        }
        updateQueue()
        // Restored songs go to analytics only and are never reported to the tracker.
        if (isRestore) {
            analytics.onSongRestored(rsong)
        } else {
            analytics.onSongAdded(rsong)
            if (isOwnSong(rsong)) {
                tracker().report(sessionId(), roomId, RoomEvent.SongAdded(rsong))
                if (liveState().logsSongAdd()) {
                    tracker().logEvent(Analytics.Event.AddSong) {
                        putInt(Analytics.Param.ROOM_ID, roomId)
                    }
                }
            }
        }
    }

    override fun onSongListChanged(queueSongs: Array<out QueueSong>?) {
        AppLog.log("onSongListChanged")
        launchInRoom {
            songStore().sync()
            // The refresh runs in a child coroutine, so the queue replacement below does not wait
            // for it.
            launch {
                queueSongs?.let { list ->
                    userCache().refresh(list.map { it.userId }.toLongArray())
                }
            }
            // A null list, or songs that cannot be converted, leave the queue empty or shorter.
            val songs = queueSongs?.mapNotNull { toRoomSong(it) } ?: emptyList()
            songQueue().setAll(songs)
            updateQueue()
        }
    }

    override fun onSpecifySing(aSong: QueueSong?) {
        aSong ?: return
        val songId = aSong.iid
        AppLog.log("onSpecifySing")
        val rsong = songQueue().get(songId) ?: return
        analytics.onSpecifySing(rsong)
        if (isOwnSong(rsong)) {
            if (liveState().confirmsSpecifySing()) {
                launchInRoom {
                    val r = roomApi().confirmSpecifySing(roomId, sessionId())
                    if (r.isSuccess) {
                        specifyHandler().onSpecified(rsong)
                    }
                    // On failure the sing is reset before the handler is told, and a null or empty
                    // message falls back to the generic unknown-error text.
                    r.exceptionOrNull()?.let { error ->
                        resetSing()
                        val errMsg = error.localizedMessage.orEmpty().ifEmpty {
                            context.getString(R.string.error_unknown)
                        }
                        specifyHandler().onSpecifyFailed(rsong, errMsg)
                    }
                }
            } else {
                specifyHandler().onSpecified(rsong)
            }
            tracker().report(sessionId(), roomId, RoomEvent.SpecifySing(rsong))
        }
    }

    override fun onSpecifySingTiemout(aSong: QueueSong?) {
        aSong ?: return
        val songId = aSong.iid
        AppLog.log("onSpecifySingTimeout")
        val rsong = songQueue().remove(songId) ?: return
        analytics.onSpecifyTimeout(rsong)
        updateQueue()
        if (isOwnSong(rsong)) {
            specifyHandler().dismiss()
            tracker().report(sessionId(), roomId, RoomEvent.SpecifySingTimeout(rsong))
        }
    }

    override fun onStartSing(aSong: QueueSong) {
        AppLog.log("onStartSing ${aSong.iid}")
        val rsong = toRoomSong(aSong) ?: return
        // When the song has a positive maxLmCount and a chat sink is attached, nothing below runs:
        // pitch, liveInfo, analytics and tracking all stay as they were.
        if (aSong.maxLmCount > 0 && chatSink != null) {
            return
        }

        setPitch(0f)

        analytics.onStartSing(rsong)
        liveInfo = LiveInfo.from(liveState(), rsong)
        launchInRoom {
            userCache().refresh(longArrayOf(aSong.userId))
        }
        if (isOwnSong(rsong)) {
            specifyHandler().dismiss()
        }

        if (isOwnSong(rsong)) {
            val (resW, resH) = DeviceInfo.resolution()
            tracker().report(sessionId(), roomId, RoomEvent.SingStarted(rsong, selfInfo(), resW, resH))
            tracker().logEvent(Analytics.Event.StartSing) {
                putInt(Analytics.Param.ROOM_ID, roomId)
                put(Analytics.Param.SONG_ID, songKey(rsong))
            }
        }
    }

    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        // aiqaSource takes precedence, so youTubeManager only receives lifecycle events while
        // aiqaSource is null.
        val exactRecorder: LifecycleEventObserver? = aiqaSource ?: youTubeManager
        exactRecorder?.onStateChanged(source, event)
    }

    override fun onStopSing(aSong: QueueSong?) {
        aSong ?: return
        val songId = aSong.iid
        AppLog.log("onStopSing")
        val rsong = songQueue().remove(songId)
        if (rsong != null) {
            // Stop analytics are recorded only when there is no gift listener or it does not
            // return true.
            if (giftListener?.onSingStopped(rsong, selfInfo().id()) != true) {
                analytics.onStopSing(rsong)
            }
            updateQueue()
            onSongFinished(rsong)
            if (isOwnSong(rsong)) {
                tracker().report(sessionId(), roomId, RoomEvent.SingStopped(rsong, selfInfo()))
            }
        }
        // Runs even when the song was not in the queue, so the song is cleared for every stop
        // event that carries a song.
        clearSong(songId)
    }

    override fun onUserEnter(aUser: QueueUser) {
        AppLog.log("onUserEnter ${aUser.userId}")
        launchInRoom {
            val user = userCache().resolve(aUser) ?: return@launchInRoom
            if (memberSync().isEnabled()) {
                // giftCache is touched from room coroutines, so access goes through its monitor.
                // Entries are added only while member sync is enabled but are always removed on
                // exit.
                synchronized(giftCache) {
                    giftCache.put(aUser.userId, user)
                }
                refreshMembers()
            }
            aiqaSource?.onUserJoined(user.getUid())
        }
    }

    override fun onUserExit(aUser: QueueUser?) {
        aUser ?: return
        val uid = aUser.userId
        AppLog.log("onUserExit $uid")
        launchInRoom {
            userCache().remove(uid)
            userCache().refresh(longArrayOf(uid))
            synchronized(giftCache) {
                giftCache.remove(uid)
            }
            if (containsUser(songQueue(), uid)) {
                stageState().update {
                    // A fresh nanoTime makes the copy unequal to the old value, so observers that
                    // skip equal values still see a change.
                    it.copy(timestamp = System.nanoTime())
                }
            }
            aiqaSource?.onUserLeft(uid)
        }
        // Called straight away; it does not wait for the cache work launched above.
        super.onUserExit(aUser)
    }

    override fun onUserListChanged(queueUsers: Array<out QueueUser>?) {
        AppLog.log("onUserListChanged")
        // A null list counts as empty, so the cache is replaced with no users.
        val users = queueUsers ?: emptyArray<QueueUser>()
        launchInRoom {
            userCache().replaceAll(users)
        }
    }

    override fun accompanyVolume(): Float {
        val current = currentSong().value
        // YouTube volume is used only for a YouTube song without accompaniment, and it is 0 when
        // there is no manager.
        return if (current != null && current.isYouTube() && !hasAccompany(current)) {
            youTubeManager?.volume() ?: 0f
        } else {
            okeLive().acommpanyVolume
        }
    }

    /**
     * Each errorText emission restarts collection of volumeFlow, and nothing is emitted before
     * errorText emits.
     */
    override fun volumeChanges(): Flow<Int> = errorText.flatMapLatest { volumeFlow }
}
