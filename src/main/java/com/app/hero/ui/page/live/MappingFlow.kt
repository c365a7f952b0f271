/*
 * Turns a ResponseBody flow into a BaseModel flow: collecting it collects the source through a
 * MappingCollector, so each body is converted only when it is collected.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class MappingFlow(
    private val source: Flow<ResponseBody>,
    private val repository: RemoteRepository
) : Flow<BaseModel> {
    override suspend fun collect(collector: FlowCollector<BaseModel>) {
        source.collect(MappingCollector(collector, repository))
    }
}
