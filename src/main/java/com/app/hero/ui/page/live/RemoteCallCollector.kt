package com.app.hero.ui.page.live

import app.query.Cacheable
import com.app.hero.model.CachedModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import okhttp3.internal.closeQuietly

/**
 * 远程调用处理器：把响应按请求模式转换为EnterRoomResult并发往下游
 *
 * @param downstream 下游收集器（EnterRoomResult收集器）
 * @param repository 仓库
 * @param requestMode 模式
 */
internal class RemoteCallCollector<T>(
    /**
     * 下游收集器，用于发射流值
     */
    private val downstream: FlowCollector<Any?>,
    /**
     * 仓库，用于转换响应
     */
    private val repository: RemoteRepository,
    /**
     * 模式，请求模式
     */
    private val requestMode: RemoteRepository.RequestMode,
) : FlowCollector<T> {

    /**
     * 转换响应并发射结果
     *
     * @param value 源流发射的响应
     *
     * 流程：
     * 1. 调用RemoteRepository.fetchWithMode转换响应
     * 2. 响应可缓存且结果为CachedModel时标记结果来自缓存
     * 3. 关闭响应
     * 4. 发射结果
     */
    override suspend fun emit(value: T) {
        // Every emitted value must be a ResponseBody. Any other type, or null, throws ClassCastException
        // before fetchWithMode runs.
        val response = value as ResponseBody

        val result: Any?
        try {
            // 按请求模式转换响应
            result = RemoteRepository.fetchWithMode(repository, response, requestMode, EnterRoomResult::class.java)

            // 判断是否缓存
            if (result is CachedModel) {
                if (response is Cacheable) {
                    result.setFromCache(true)
                }
            }
        } finally {
            if (EnterRoomResult::class.java != ResponseBody::class.java) {
                // This runs in finally, so closeQuietly receives the response even when fetchWithMode
                // throws. In that case nothing is emitted.
                response.closeQuietly()
            }
        }

        // Emission happens only after the try/finally has finished, so downstream code never runs
        // before closeQuietly has been called.
        downstream.emit(result)
    }
}
