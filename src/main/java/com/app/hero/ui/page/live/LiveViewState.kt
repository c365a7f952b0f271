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
import app.paging.Resource

/**
 * Fields without defaults must be passed in. copy() is shallow, so copies share the same stream
 * instances.
 */
data class LiveViewState(
    val gesturesEnabled: Boolean = false,
    val userCount: m0_2<Int>,
    val songCount: g_2<Int>,
    val publicChatMsg: g_2<Resource<PublicChatMsgItem>>,
    val privateChatUnread: g_2<Boolean>,
    val liveGift: c0_2<UserProfile?>,
    val roomReward: m0_2<RoomRewardState>,
    val roomADPointInfo: RoomAdPointInfo? = null,
    val liveCallback: c0_2<AIQAAction?>,
    val userPreview: m0_2<List<TrackInfo>>,
    val roomStageBg: RoomStageBg? = null,
    val singContent: LiveSingContent = LiveSingContent.NoContent,
    val liveUser: UserInfo? = null,

    val livePosition: m0_2<Float>,
    val liveDuration: m0_2<Float>,
    val liveBurst: g_2<LiveAudioSource?>,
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
