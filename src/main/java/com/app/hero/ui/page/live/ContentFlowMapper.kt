/*
 * Maps view states to sing content lazily; each collect subscribes upstream, forwarding every
 * state's singContent via ContentFlowCollector.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ContentFlowMapper(
    private val upstream: Flow<LiveViewState>
) : Flow<LiveSingContent> {
    override suspend fun collect(collector: FlowCollector<LiveSingContent>) {
        upstream.collect(ContentFlowCollector(collector))
    }
}
