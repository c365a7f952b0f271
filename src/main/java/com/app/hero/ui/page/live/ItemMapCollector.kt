/*
 * Converts each upstream value into a BlackUserIdList through repository.convert and emits it
 * downstream, one output per input.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector

class ItemMapCollector(
    private val collector: FlowCollector<BlackUserIdList>,
    private val repository: RemoteRepository
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        collector.emit(repository.convert<BlackUserIdList>(value))
    }
}
