package com.app.hero.ui.page.live.audience

import app.chat.model.PrivateChatConversation
import com.app.hero.model.TrackInfo
import kotlinx.coroutines.flow.Flow
import androidx.paging.PagingData

/** 观众页面状态 */
data class AudienceViewState(
    val songList: Flow<PagingData<LiveUserSong>>, // 点歌列表
    val userList: Flow<PagingData<TrackInfo>>, // 用户列表
    val vehicleCount: Flow<Int>, // 座驾数量
    val vehicleList: Flow<PagingData<TrackInfo>>, // 座驾列表
    val privateChatConvo: Flow<PagingData<PrivateChatConversation>>, // 私聊会话
    val priorityCount: Flow<Int>, // 优先显示用户数量
    val priorityList: Flow<PagingData<TrackInfo>> // 优先显示的用户列表
)
