/*
 * Builds the audience screen's state for a live room as a set of flows, then turns menu and tap
 * intents into room actions. The song queue, current song, users and audience come from the live
 * controller and the local room DAO, and most paged lists are cached in viewModelScope. Menu
 * actions either open a confirm dialog or, for queued songs, call the repository or move the song
 * in the controller's queue. onCleared releases the controller.
 */
package com.app.hero.ui.page.live.audience

import androidx.lifecycle.viewModelScope
import com.app.hero.model.LiveSong
import com.app.hero.model.TrackInfo
import com.app.hero.ui.R
import com.app.hero.ui.page.live.audience.AudioMixer.*
import com.app.hero.ui.page.live.utils.OkeLiveController
import app.chat.data.RoomDao
import app.util.Prefs
import java.util.concurrent.TimeUnit
import dialog.DialogConfig
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import app.mvvm.BaseViewModel3
import mvvm.launchSafely
import pager.createPagingFlow
import pager.pagingFlow
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.filter
import androidx.paging.map

class AudienceViewModel(
    private val repository: AudienceRepository,
    private val okeLive: OkeLiveController,
    private val liveDao: RoomDao
) : BaseViewModel3<AudienceViewState, AudienceIntent>() {

    // The room's id as the permission checks send it.
    private val roomIdText: String get() = okeLive.roomId.toString()

    // How long cached user info counts as fresh (the server's user info cache duration, in
    // seconds), in the System.nanoTime units the cache stamps its rows with.
    private val refreshInterval: Long
        get() = TimeUnit.SECONDS.toNanos(Prefs.getCacheTimeout().coerceAtLeast(0L))

    /**
     * Emits the current song's rank count, and emits 0 when there is no current song.
     * transformLatest cancels the previous song's rank flow on each song change, so an old song's
     * count never follows a newer song's.
     */
    private fun getCurrentSongCountFlow() = okeLive
        .observeCurrentSong()
        .transformLatest { song ->
            emitAll(
                song?.let { okeLive.observeSongRank(it.iid) } ?: flowOf(0)
            )
        }

    private fun getCurrentSongUsersFlow() = okeLive
        .observeCurrentSong()
        .transformLatest { song ->
            // The priority list is cached in a scope that ends when the current song changes;
            // with no current song an empty resource is emitted.
            if (song == null) emit(PagingData.empty<TrackInfo>())
            else coroutineScope { emitAll(okeLive.priorityList(song.iid).cachedIn(this)) }
        }

    /**
     * Each time the queue changes, rebuilds the whole list as one PagingData. Priority counts are
     * looked up by song iid and user rows by uid, and a song with no count gets 0.
     */
    private fun getSongListUsersFlow() = okeLive
        .observeSongs()
        .transformLatest { setList ->
            val uidList = setList.map { it.uid }
            // Duplicate uids are removed only for the DAO query; every song still gets its own
            // entry. For example, a queue of A(uid 5), B(uid 5) queries uid 5 once and yields two
            // entries, with index 0 and index 1.
            emitAll(
                combine(
                    liveDao.observePriorityCounts(),
                    liveDao.observeByIds(*uidList.distinct().toLongArray())
                ) { playerlist, nameList ->
                    setList.mapIndexed { index, item ->
                        val uid = item.uid
                        val info = okeLive.updateGift(uid, nameList[uid])
                        // A singer the room no longer holds (not among its users) is offline.
                        val status = !liveDao.hasAll(longArrayOf(uid))
                        LiveUserSong(item, info, status, playerlist[item.iid] ?: 0, index)
                    }.let { PagingData.from(it) }
                }
            )
        }
        .cachedIn(viewModelScope)

    /**
     * The lambda reads refreshInterval each time it runs, so a changed cache timeout takes effect
     * the next time a paging source is created.
     */
    private fun getPagedUserSongs() = createPagingFlow {
        liveDao.pagingSourceByRefresh(refreshInterval)
    }
        // Cached before combine, which hands the same pages on again whenever the queue changes.
        .cachedIn(viewModelScope)
        .debounce(100L)
        .combine(okeLive.observeSongs()) { data, setQueue ->
            val queue = setQueue.map { set -> set.userId }.distinct()
            data.map {
                okeLive.updateGift(it.user().id(), it.info())
            }.filter {
                queue.contains(it.userId)
            }
        }
        .cachedIn(viewModelScope)

    /**
     * Lists the room's whole audience, with each row passed through updateGift. debounce(100) lets
     * only the last page emission within 100 ms reach the UI.
     */
    private fun getPagedAudience() = pagingFlow {
        liveDao.pagingAll()
    }
        .debounce(100L)
        .map {
            it.map { audience ->
                okeLive.updateGift(audience.user().id(), audience.info())
            }
        }
        .cachedIn(viewModelScope)

    private fun getSongListFlow() = createPagingFlow {
        okeLive.privateChatPagingSource()
    }

    /**
     * Starts at 0 until the controller reports an audience count.
     */
    private fun getLiveCountFlow() = okeLive
        .observeAudienceCount()
        .stateIn(0)

    /**
     * Every flow is built once, at construction. The state holds the flows themselves, not their
     * current values, so the UI collects each one.
     */
    override val uiState: MutableStateFlow<AudienceViewState> = MutableStateFlow(
        AudienceViewState(
            songList = getSongListUsersFlow(),
            userList = getPagedUserSongs(),
            vehicleCount = getLiveCountFlow(),
            vehicleList = getPagedAudience(),
            privateChatConvo = getSongListFlow(),
            priorityCount = getCurrentSongCountFlow(),
            priorityList = getCurrentSongUsersFlow(),
        )
    )

    override fun handleIntent(intent: AudienceIntent) {
        when (intent) {
            is AudienceIntent.LiveWebIntent -> {
                handleMenuAction(intent.menu, intent.item, intent.index, intent.lastIndex)
            }

            is AudienceIntent.LiveEvent -> {
                handleUserTap(intent.userId)
            }
        }
    }

    /**
     * The controller is released here, once, when the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        okeLive.release()
    }

    /**
     * opType 0 removes the song and 1 pins it. Any other value makes require throw inside the
     * launched coroutine, so no request is sent.
     */
    private fun performSongOperation(item: LiveSong, opType: Int = 0) {
        launch {
            require(opType in 0..1)
            repository.songOperation(
                okeLive.roomId,
                roomIdText,
                item.iid,
                item.userId,
                opType
            ).collectResult {
                // The local queue changes only inside collectResult's block, after the repository
                // call returns.
                if (opType == 0) okeLive.removeSong(item.iid)
                else okeLive.pinSong(item.iid)
            }
        }
    }

    /**
     * Sends the user's userId to the server, then deletes the user locally by uid.
     */
    private fun observeUserStatus(user: TrackInfo) {
        launch {
            repository.userStatus(
                okeLive.roomId, roomIdText, user.userId
            ).collectResult {
                okeLive.deleteUser(user.uid)
            }
        }
    }

    private fun handleUserTap(userId: Long) {
        // Passes viewModelScope, so the controller's work for this user runs in the view model's
        // scope.
        okeLive.bindUser(viewModelScope, userId)
    }

    private fun handleMenuAction(
        menu: AudioMixer,
        item: TrackInfo,
        index: Int,
        lastIndex: Int
    ) {
        // The first when handles actions that need a dialog; the second handles actions on queued
        // songs. A menu entry can reach both.
        launchSafely {
            when (menu) {
                MSG_DEL_SONG, MSG_PRIORITY_LAST, MSG_PRIORITY_DOWN,
                MSG_PRIORITY_UP, MSG_PRIORITY, MSG_DEL_CURR_SONG_MUSIC -> Unit

                MSG_DEL_USER -> {
                    val prompt = formatString(R.string.room_del_user, item.userName)
                    val config = DialogConfig(
                        R.string.dia_prompt_str,
                        negativeText = R.string.dia_cancel_str,
                        positiveText = R.string.dia_ok_str,
                        message = prompt,
                    ) {
                        // Runs only when the positive button is pressed, and the user is removed
                        // from the room only when the server allows it.
                        observeUserStatus(item)
                    }
                    showDialog(config)
                }

                MSG_SEE_INFO -> Unit
                else -> Unit
            }

            // song operations only apply to queued songs
            when {
                // Plain TrackInfo rows stop here, so song menu entries do nothing for users
                // without a queued song. Past this check, item is smart-cast to LiveSong.
                item !is LiveSong -> return@launchSafely
                else -> when (menu) {
                    MSG_DEL_SONG -> performSongOperation(item)
                    MSG_DEL_CURR_SONG_MUSIC -> performSongOperation(item, 1)
                    MSG_PRIORITY_LAST -> okeLive.moveSong(item.iid, lastIndex.toLong())
                    // Targets are derived from the row's index; for example, index 4 moves the
                    // song to 5 here and to 3 with MSG_PRIORITY_UP.
                    MSG_PRIORITY_DOWN -> okeLive.moveSong(item.iid, index + 1L)
                    MSG_PRIORITY_UP -> okeLive.moveSong(item.iid, index - 1L)
                    // MSG_PRIORITY always moves the song to position 1, and MSG_PRIORITY_LAST
                    // moves it to lastIndex.
                    MSG_PRIORITY -> okeLive.moveSong(item.iid, 1)
                    else -> Unit
                }
            }
        }
    }
}
