package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 远程调用流操作符：源流的每个响应按请求模式转换为EnterRoomResult
 */
internal class RemoteCallFlow2(
    /**
     * 源流，发射响应
     */
    private val source: Flow<Any?>,
    /**
     * 仓库，用于处理响应
     */
    private val repository: RemoteRepository,
    /**
     * 模式，请求模式
     */
    private val requestMode: RemoteRepository.RequestMode,
) : Flow<EnterRoomResult> {

    /**
     * 收集源流，由RemoteCallCollector转换并转发
     *
     * @param collector 下游收集器（EnterRoomResult收集器）
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<EnterRoomResult>) {
        // 收集源流，处理每个响应
        source.collect(
            RemoteCallCollector(
                downstream = collector as FlowCollector<Any?>,  // 下游收集器
                repository = repository, // 仓库
                requestMode = requestMode // 模式
            )
        )
    }
}
