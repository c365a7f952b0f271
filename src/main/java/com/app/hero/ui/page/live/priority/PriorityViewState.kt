/*
 * Pairs the count flow with the paged list flow; both default to flows that emit nothing.
 */
package com.app.hero.ui.page.live.priority

import com.app.hero.model.TrackInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import androidx.paging.PagingData

data class PriorityViewState(
    val priorityCount: Flow<Int> = emptyFlow(),
    val priorityList: Flow<PagingData<TrackInfo>> = emptyFlow(),
)
