/*
 * Turns each LiveEvent.LiveRoomInfo from upstream into one LevelCfg and emits it to the wrapped
 * collector.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.FlowCollector

/**
 * 把LiveEvent.LiveRoomInfo转换为LevelCfg的收集器
 *
 * @param downstream 下游收集器（LevelCfg收集器）
 */
internal class MappedRoomCollector(
    /**
     * 下游收集器，用于发射LevelCfg
     */
    private val downstream: FlowCollector<Any?>,
) : FlowCollector<Any?> {

    /**
     * 转换并发射
     *
     * @param value 源流发射的LiveEvent.LiveRoomInfo
     *
     * 列表按level建立映射后与code、message一起组成LevelCfg
     */
    override suspend fun emit(value: Any?) {
        val response = value as LiveEvent.LiveRoomInfo
        // associateBy keeps the last entry for each level. For example, entries with levels 1, 2,
        // 1 give two keys, and key 1 holds the third entry.
        val cfg = LevelCfg(response.code,response.message,response.list.associateBy { it.level })
        downstream.emit(cfg)
    }
}
