/*
 * Wraps an untyped flow of response bodies so that each collection routes every element through a
 * new ParsedCollector, yielding parsed RoomAdPointInfo values.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ParsedFlow(
    private val flowInternal: Flow<Any?>,
    private val repo: RemoteRepository,
    private val mode: RemoteRepository.RequestMode,
) : Flow<RoomAdPointInfo> {
	override suspend fun collect(collector: FlowCollector<RoomAdPointInfo>) {
		flowInternal.collect(
			ParsedCollector(
				collector,
				repo,
				mode,
			)
		)
	}
}
