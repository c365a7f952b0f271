package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector：每个值经RemoteRepository.processResponse转换后发往下游
 *
 * @param downstream 下游Collector
 * @param repository 远程仓库，用于处理收到的值
 */
internal class UserInfoCollector<T>(
    /**
     * 下游Collector，用于发射流值
     */
    private val downstream: FlowCollector<Any?>,
    /**
     * 远程仓库，用于处理收到的值
     */
    private val repository: RemoteRepository,
) : FlowCollector<T> {

    /**
     * 调用RemoteRepository.processResponse处理收到的值
     *
     * @param value 源流发射的值
     */
    override suspend fun emit(value: T) {
        // 处理结果发射给下游收集器
        downstream.emit(
            RemoteRepository.processResponse(repository, value)
        )
    }
}
