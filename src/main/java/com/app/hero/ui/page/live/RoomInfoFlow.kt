package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 映射操作符：源流的每个值经RemoteRepository.processResponse转换后发往下游
 *
 * @param source 源Flow
 * @param repository 远程仓库（处理源流的值）
 */
internal class RoomInfoFlow(
    /**
     * 源Flow
     */
    private val source: Flow<Any?>,
    /**
     * 仓库，用于处理源流的值
     */
    private val repository: RemoteRepository,
) : Flow<LiveEvent.LiveRoomInfo> {

    /**
     * 收集源Flow，由RoomInfoCollector转换并转发
     *
     * @param collector 下游收集器
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<LiveEvent.LiveRoomInfo>) {
        // 收集源Flow，转换后发往下游
        source.collect(
            RoomInfoCollector(
                downstream = collector as FlowCollector<Any?>,
                repository = repository
            )
        )
    }
}
