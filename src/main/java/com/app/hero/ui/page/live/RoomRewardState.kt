/*
 * Carries a reward id with an optional paged user stream and title.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.Flow
import androidx.paging.PagingData

data class RoomRewardState(
    val rewardId: String,
    val rewardUser: Flow<PagingData<Any>>? = null,
    val rewardTitle: String? = null,
)
