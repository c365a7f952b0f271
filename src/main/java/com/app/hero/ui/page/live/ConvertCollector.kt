/*
 * Passes every value from an upstream flow through RemoteRepository.convert and emits each
 * converted result downstream as a ResponseBody.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class ConvertCollector<T>(
    private val downstream: FlowCollector<ResponseBody>,
    private val repository: RemoteRepository
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        downstream.emit(RemoteRepository.convert(repository, value))
    }
}
