/*
 * Wraps a source flow so that each value it emits goes to a new LivePageCollector, along with the
 * query params, page size, repository and refresh flag. Whatever that collector produces reaches
 * the ResponseBody collector through a lambda. Nothing runs until collect is called, and each
 * collect call collects the source again.
 */
package com.app.hero.ui.page.live

import app.query.QueryParams
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

/**
 * 映射操作符：源流的每个值交给ForwardCollector2处理，结果发往下游
 */
internal class LiveRoomFetchFlow(
    /**
     * 源流
     */
    private val source: Flow<Any?>,
    /**
     * 查询参数
     */
    private val params: QueryParams,
    /**
     * 可选的整数参数
     */
    private val limit: Int?,
    /**
     * 远程仓库
     */
    private val repository: RemoteRepository,
    /**
     * 可选的标志
     */
    private val flag: Boolean?,
) : Flow<ResponseBody> {

    /**
     * 收集源流，经ForwardCollector2转发给下游收集器
     *
     * @param collector 下游收集器
     */
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        // limit and flag are forwarded unchanged, so a null value also reaches LivePageCollector
        // as null.
        source.collect(
            LivePageCollector(
                downstream = { collector.emit(it) },  // 下游收集器
                params = params,         // 查询参数
                pageSize = limit,        // 整数参数
                repository = repository, // 远程仓库
                forceRefresh = flag      // 标志
            )
        )
    }
}
