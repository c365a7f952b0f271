/*
 * Exposes a paging source of private chat conversations and a flow of the current index.
 */
package com.app.hero.ui.page.live.utils

import app.chat.model.PrivateChatConversation
import androidx.paging.PagingSource
import kotlinx.coroutines.flow.Flow

/**
 * 播放状态的访问接口。
 */
interface LivePlaybackState {
    val songMap: PagingSource<Int, PrivateChatConversation>

    val currentIndexFlow: Flow<Int>
}
