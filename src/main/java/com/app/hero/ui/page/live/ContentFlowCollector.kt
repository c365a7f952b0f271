/*
 * Lets a sing-content collector receive view states by forwarding each state's singContent
 * downstream.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.FlowCollector

internal class ContentFlowCollector(
    private val collector: FlowCollector<LiveSingContent>
) : FlowCollector<LiveViewState> {
    override suspend fun emit(value: LiveViewState) {
        collector.emit(value.singContent)
    }
}
