/*
 * Turns a ResponseBody flow into a string flow, reading each body to text through StringCollector.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class StringFlow(private val source: Flow<ResponseBody>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(StringCollector(collector))
    }
}
