/*
 * Maps a source flow through RemoteRepository.processResponse, one result per value. Each result
 * is sent via UserInfoCollector to a collector typed for EnterRoomResult.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 映射操作符：源流的每个值经RemoteRepository.processResponse转换后发往下游
 *
 * @param source 源Flow
 * @param repository 远程仓库
 */
internal class UserInfoFlow(
    /**
     * 源Flow
     */
    private val source: Flow<Any?>,
    /**
     * 远程仓库，用于处理源流的值
     */
    private val repository: RemoteRepository,
) : Flow<EnterRoomResult> {

    /**
     * 收集源Flow，由UserInfoCollector转换并转发
     *
     * @param collector 下游收集器
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<EnterRoomResult>) {
        // The cast lets UserInfoCollector emit Any?, so results pass to the downstream collector
        // with no type check at this point.
        source.collect(
            UserInfoCollector(
                downstream = collector as FlowCollector<Any?>,
                repository = repository
            )
        )
    }
}
