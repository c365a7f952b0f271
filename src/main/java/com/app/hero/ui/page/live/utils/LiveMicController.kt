/*
 * Keeps one room song's link-mic state in a MutableStateFlow and publishes it read-only through
 * state. The init block derives the current user's role and starting request list. Each mutator
 * rebuilds LmState with copy inside a compare-and-set loop, so a racing update is reapplied to the
 * newest value instead of overwriting it. Join, leave and change operations commit state first,
 * then call the RoomEventListener, skipping that call while openAiQaWebLm is set.
 */
package com.app.hero.ui.page.live.utils

import app.ids.CurrentUser
import app.ids.isSelf
import com.app.hero.model.HostRole
import com.app.hero.model.TrackInfo
import com.app.hero.model.containsUid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.log.AppLog

internal class LiveMicController(
    private val song: RoomSong,
    lmMaxCount: Int,
    lmOn: Boolean,
    lmUsers: List<TrackInfo>,
    lmRequestUsers: List<TrackInfo>,
    private val messageManager: RoomEventListener,
) : LiveRoomController {
    override val state: StateFlow<LmState>
    private val mutableState: MutableStateFlow<LmState>
    override fun release() = Unit

    // The AIQA web game handles the link mic itself (its page shows the mic notices).
    override val isReady: Boolean get() = state.value.openAiQaWebLm

    // Every link-mic user is muted.
    override val isPaused: Boolean get() = state.value.allMute

    init {
        val currentUserId = CurrentUser.getUserIdLong()
        var requestUsers = lmRequestUsers
        // Outside the user's own song, the request list is cut down to the user's own entries.
        if (!song.isSelf) {
            requestUsers = requestUsers.filter { it.isSelf }
        }
        // The first match wins: a user in both lmUsers and the requests becomes Participator, and
        // the song owner is Initiator whatever the lists hold.
        val role = when {
            song.isSelf -> LinkRole.Initiator

            lmUsers.containsUid(currentUserId) -> LinkRole.Participator

            requestUsers.containsUid(currentUserId) -> LinkRole.Requester

            else -> LinkRole.None
        }

        // The flag alone is not enough; a flagged song with neither the AIQA host role nor
        // songType 8 stays false.
        val openAiQaWebLm = song.isOpenAiQAWebLM && (song.hostRole == HostRole.AIQA || song.songType == 8)

        mutableState = MutableStateFlow(
            LmState(
                song = song,
                maxCount = lmMaxCount,
                on = lmOn,
                role = role,
                users = lmUsers,
                requestUsers = requestUsers,
                openAiQaWebLm = openAiQaWebLm,
            )
        )

        state = mutableState.asStateFlow()
    }

    /**
     * Adds nobody: it swaps in the given TrackInfo wherever userId matches in either list, and
     * bumps key so the new state differs even when nothing matched.
     */
    override fun addUser(user: TrackInfo) {
        // If another update changed the value between read and compareAndSet, the loop rebuilds
        // from the fresh value.
        do {
            val value = mutableState.value
            val newState = value.copy(
                users = value.users.map { if (it.userId == user.userId) user else it },
                requestUsers = value.requestUsers.map { if (it.userId == user.userId) user else it },
                key = value.key + 1,
            )
        } while (!mutableState.compareAndSet(value, newState))
    }

    override fun onMessage(msg: LiveMessage) {
        // Messages without a numeric sender id or a parseable mute flag are ignored.
        val userId = msg.sendUserId?.toLongOrNull() ?: return
        val mute = MuteState.parseMuteFlag(msg.content) ?: return
        AppLog.instance.log("onLmMute $userId $mute")
        do {
            val value = mutableState.value
            val newState = value.copy(
                muteMap = if (mute) {
                    value.muteMap + (userId to true)
                } else value.muteMap - userId,
            )
        } while (!mutableState.compareAndSet(value, newState))
    }

    override fun operateUser(user: TrackInfo, oprUsrId: Long) {
        do {
            val value = mutableState.value
            // The host drops the joiner from requests; a non-host clears its list when the joiner
            // is itself, since that list holds only its own request.
            val newUsers = if (value.role.isInitiator()) {
                value.requestUsers - user
            } else if (user.isSelf) emptyList() else value.requestUsers
            // newRequest is floored at zero, so a join with no pending count leaves 0 rather than
            // -1.
            val newState = value.copy(
                role = if (user.isSelf) LinkRole.Participator else value.role,
                users = value.users + user,
                requestUsers = newUsers,
                newRequest = (value.newRequest - 1).coerceAtLeast(0),
            )
        } while (!mutableState.compareAndSet(value, newState))
        if (!isReady) {
            messageManager.onUserJoined(user)
        }
    }

    override fun setLmSwitch(iid: Long, lmOn: Boolean) {
        // Events for another iid are dropped; an accepted switch also clears per-user mutes.
        if (iid != song.iid) return
        do {
            val value = mutableState.value
            val newState = value.copy(
                on = lmOn,
                muteMap = emptyMap(),
            )
        } while (!mutableState.compareAndSet(value, newState))
    }

    override fun removeUser(user: TrackInfo) {
        do {
            val value = mutableState.value
            // Mirror of operateUser: the user returns to requests, self becomes Requester with
            // only its own entry, and newRequest grows by one.
            val newUsers = if (value.role.isInitiator()) {
                value.requestUsers + user
            } else if (user.isSelf) listOf(user) else value.requestUsers
            val newState = value.copy(
                role = if (user.isSelf) LinkRole.Requester else value.role,
                users = value.users - user,
                requestUsers = newUsers, newRequest = value.newRequest + 1,
            )
        } while (!mutableState.compareAndSet(value, newState))
        if (!isReady) {
            messageManager.onSongPlayed(song, user)
        }
    }

    /**
     * The global setting replaces all per-user mute entries.
     */
    override fun setMute(mute: Boolean) {
        do {
            val value = mutableState.value
            val newState = value.copy(
                muteMap = emptyMap(), allMute = mute,
            )
        } while (!mutableState.compareAndSet(value, newState))
    }

    override fun reset() {
        do {
            val value = mutableState.value
            val newState = value.copy(newRequest = 0)
        } while (!mutableState.compareAndSet(value, newState))
    }

    /**
     * Same request-list handling as operateUser, but the user leaves users and self falls back to
     * None.
     */
    override suspend fun operateUserAsync(
        user: TrackInfo,
        oprUsrId: Long,
        userOp: suspend (Long) -> TrackInfo,
    ) {
        do {
            val value = mutableState.value
            val newUsers = if (value.role.isInitiator()) {
                value.requestUsers - user
            } else if (user.isSelf) emptyList() else value.requestUsers
            val newState = value.copy(
                role = if (user.isSelf) LinkRole.None else value.role,
                users = value.users - user,
                requestUsers = newUsers,
                newRequest = (value.newRequest - 1).coerceAtLeast(0),
            )
        } while (!mutableState.compareAndSet(value, newState))
        // State is committed before userOp suspends, so if userOp throws, the removal stays and
        // onUserChanged is never called.
        if (!isReady) {
            val newUser = userOp(oprUsrId)
            messageManager.onUserChanged(user, newUser)
        }
    }
}
