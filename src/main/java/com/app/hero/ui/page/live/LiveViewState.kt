package com.app.hero.ui.page.live

import com.app.hero.model.LiveSong
import com.app.hero.model.TrackInfo
import com.app.hero.model.UserInfo
import com.app.hero.ui.page.live.audience.PublicChatMsgItem
import com.app.hero.ui.page.live.utils.AIQAAction
import com.app.hero.ui.page.live.utils.LiveAudioSource
import com.app.hero.ui.page.live.utils.UserProfile
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map
import androidx.paging.PagingData

/**
 * Fields without defaults must be passed in. copy() is shallow, so copies share the same stream
 * instances.
 */
data class LiveViewState(
    // The room controller's streams as LiveViewModel hands them in; the fields below read them.
    val countFlow: StateFlow<Int>,
    val owner: Flow<Any?>,
    val roomStatus: StateFlow<List<TrackInfo>>,
    val messageEvents: Flow<PagingData<PublicChatMsgItem>>,
    val liveEvents: Flow<Any?>,
    val messagesFlow: StateFlow<List<LiveSong>>,
    val progress: StateFlow<Float>,
    val duration: StateFlow<Float>,
    val sendStatus: StateFlow<RoomRewardState?>,
    val roomPosition: Flow<Boolean>,
    val current: Flow<Any?>,
    // The room as the page shows it: its id, name and cover, whether it plays or closed, the
    // price of the song just paid (diamonds or coins), the notice shown and whether it is loading.
    val roomId: Int = 0,
    val roomName: String = "",
    val roomCover: String? = null,
    val isLive: Boolean = false,
    val isClosed: Boolean = false,
    val giftPrice: Int = 0,
    val isDiamondPrice: Boolean = false,
    val notice: String? = null,
    val isLoading: Boolean = false,
    // Whether the song book opens on its web song home (the room's isWebModeAddSong).
    val privinixRoom: Boolean = false,
    val gesturesEnabled: Boolean = false,
    val userCount: StateFlow<Int> = countFlow,
    val songCount: Flow<Int> = messagesFlow.map { it.size },
    val publicChatMsg: Flow<PagingData<PublicChatMsgItem>> = messageEvents,
    val privateChatUnread: Flow<Boolean> = emptyFlow(),
    val liveGift: SharedFlow<UserProfile?> = MutableSharedFlow(),
    val roomReward: StateFlow<RoomRewardState?> = sendStatus,
    val roomADPointInfo: RoomAdPointInfo? = null,
    val liveCallback: SharedFlow<AIQAAction?> = MutableSharedFlow(),
    val userPreview: StateFlow<List<TrackInfo>> = roomStatus,
    val roomStageBg: RoomStageBg? = null,
    /** The room's ad point while it is shown or waiting to show again; null when the room has none. */
    val roomAdPointInfo: RoomAdPointInfo? = null,
    val singContent: LiveSingContent = LiveSingContent.NoContent,
    val liveUser: UserInfo? = null,

    val livePosition: StateFlow<Float> = progress,
    val liveDuration: StateFlow<Float> = duration,
    val liveBurst: Flow<LiveAudioSource?> = emptyFlow(),
) {
    /**
     * Computed on each access and never stored. For LiveSongContent it reflects the song's value
     * at the moment it is read.
     */
    val currentSong: LiveSong? get() = when (val c = singContent) {
        LiveSingContent.NoContent -> null
        is LiveSingContent.SongState -> c.liveSong.value
        is LiveSingContent.FigureShow -> c
    }
}
