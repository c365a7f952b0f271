package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.Flow
import app.paging.Resource

/**
 * Only rewardId is required; user and title may be absent.
 */
data class RoomRewardState(
    val rewardId: String,
    val rewardUser: Flow<Resource<Any>>? = null,
    val rewardTitle: String? = null,
)
