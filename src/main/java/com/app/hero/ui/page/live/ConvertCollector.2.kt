package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector

class ConvertCollector<T>(
    private val downstream: FlowCollector<RoomAdPointInfo>,
    private val repo: RemoteRepository,
) : FlowCollector<T> {
	override suspend fun emit(value: T) {
    // Conversion is left to repo, and exactly one value is emitted per input.
    val path = repo.convertResult(value)
    downstream.emit(path)
}
}
