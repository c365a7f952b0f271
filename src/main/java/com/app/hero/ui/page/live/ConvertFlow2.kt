/*
 * Adapts an untyped upstream flow into a flow of RoomAdPointInfo by passing each value, with the
 * held repository, to RemoteRepository.convert.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConvertFlow2(
    private val flowInternal: Flow<Any?>,
    private val repo: RemoteRepository,
) : Flow<RoomAdPointInfo> {
	override suspend fun collect(collector: FlowCollector<RoomAdPointInfo>) {
		flowInternal.collect { collector.emit(RemoteRepository.convert(repo, it)) }
	}
}
