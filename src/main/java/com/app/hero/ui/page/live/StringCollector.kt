package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.FlowCollector
import om.f0_2

class StringCollector<T>(private val downstream: FlowCollector<String>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        @Suppress("UNCHECKED_CAST") val response = value as f0_2
        // use closes the response even if reading throws; only the text goes downstream.
        val text = response.use { it.p() }
        downstream.emit(text)
    }
}
