package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.FlowCollector

// Replaces any upstream failure with a single empty string.
internal class EmptyEmitOnError : suspend (FlowCollector<String>, Throwable) -> Unit {
    /**
     * The error itself is ignored, and only the empty string reaches the collector.
     */
    override suspend fun invoke(collector: FlowCollector<String>, error: Throwable) {
        collector.emit("")
    }
}
