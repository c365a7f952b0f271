/*
 * Passes each upstream value through RemoteRepository.convert and emits the result to a BaseModel
 * collector; the element type T is unconstrained.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector

class MappingCollector<T>(
    private val downstream: FlowCollector<BaseModel>,
    private val repository: RemoteRepository
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        downstream.emit(RemoteRepository.convert(repository, value))
    }
}
