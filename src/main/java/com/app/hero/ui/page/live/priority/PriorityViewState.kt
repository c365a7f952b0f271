package com.app.hero.ui.page.live.priority

import com.app.hero.model.TrackInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import app.paging.r0_2

/**
 * With the defaults, both flows complete without emitting anything.
 */
data class PriorityViewState(
    val priorityCount: Flow<Int> = emptyFlow(),
    val priorityList: Flow<r0_2<TrackInfo>> = emptyFlow(),
)
