package com.app.hero.ui.page.live

import com.app.hero.model.LiveSong
import com.app.hero.model.TrackInfo
import com.app.hero.model.UserInfo
import com.app.hero.ui.page.live.audience.PublicChatMsgItem
import com.app.hero.ui.page.live.utils.AIQAAction
import com.app.hero.ui.page.live.utils.LiveAudioSource
import com.app.hero.ui.page.live.utils.UserProfile
import kotlinx.coroutines.flow.c0_2
import kotlinx.coroutines.flow.g_2
import kotlinx.coroutines.flow.m0_2
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map
import app.paging.Resource

/**
 * Fields without defaults must be passed in. copy() is shallow, so copies share the same stream
 * instances.
 */
data class LiveViewState(
    // The room controller's streams as LiveViewModel hands them in; the fields below read them.
    val countFlow: m0_2<Int>,
    val owner: g_2<Any?>,
    val roomStatus: m0_2<List<TrackInfo>>,
    val messageEvents: g_2<Resource<PublicChatMsgItem>>,
    val liveEvents: g_2<Any?>,
    val messagesFlow: m0_2<List<LiveSong>>,
    val progress: m0_2<Float>,
    val duration: m0_2<Float>,
    val sendStatus: m0_2<RoomRewardState?>,
    val roomPosition: g_2<Boolean>,
    val current: g_2<Any?>,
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
    val userCount: m0_2<Int> = countFlow,
    val songCount: g_2<Int> = messagesFlow.map { it.size },
    val publicChatMsg: g_2<Resource<PublicChatMsgItem>> = messageEvents,
    val privateChatUnread: g_2<Boolean> = emptyFlow(),
    val liveGift: c0_2<UserProfile?> = MutableSharedFlow(),
    val roomReward: m0_2<RoomRewardState?> = sendStatus,
    val roomADPointInfo: RoomAdPointInfo? = null,
    val liveCallback: c0_2<AIQAAction?> = MutableSharedFlow(),
    val userPreview: m0_2<List<TrackInfo>> = roomStatus,
    val roomStageBg: RoomStageBg? = null,
    /** The room's ad point while it is shown or waiting to show again; null when the room has none. */
    val roomAdPointInfo: RoomAdPointInfo? = null,
    val singContent: LiveSingContent = LiveSingContent.NoContent,
    val liveUser: UserInfo? = null,

    val livePosition: m0_2<Float> = progress,
    val liveDuration: m0_2<Float> = duration,
    val liveBurst: g_2<LiveAudioSource?> = emptyFlow(),
) {
    /**
     * Computed on each access and never stored. For LiveSongContent it reflects the song's value
     * at the moment it is read.
     */
    val currentSong: LiveSong? get() = when (val c = singContent) {
        LiveSingContent.NoContent -> null
        is LiveSingContent.SongState -> c.liveSong.value
        is LiveSingContent.FigureShow -> c as LiveSong
    }
}
