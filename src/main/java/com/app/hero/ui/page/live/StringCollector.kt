/*
 * Reads each ResponseBody fully into a string and emits the text downstream.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class StringCollector<T>(private val downstream: FlowCollector<String>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        @Suppress("UNCHECKED_CAST") val response = value as ResponseBody
        // use closes the body even if reading throws.
        val text = response.use { it.string() }
        downstream.emit(text)
    }
}
