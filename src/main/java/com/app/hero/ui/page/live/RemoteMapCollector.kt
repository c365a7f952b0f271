/*
 * Converts each upstream value to a BaseModel with repository.convert and emits it; any failure
 * from convert propagates to the collecting flow.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector

class RemoteMapCollector(
    private val collector: FlowCollector<BaseModel>,
    private val repository: RemoteRepository
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        collector.emit(repository.convert<BaseModel>(value))
    }
}
