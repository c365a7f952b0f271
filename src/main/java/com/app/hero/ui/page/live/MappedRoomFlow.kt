package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 映射操作符：把源流中的LiveEvent.LiveRoomInfo转换为LevelCfg
 */
internal class MappedRoomFlow(
    /**
     * 源流，发射LiveEvent.LiveRoomInfo
     */
    private val source: Flow<Any?>,
) : Flow<LevelCfg> {

    /**
     * 收集源流，由MappedRoomCollector转换并转发
     *
     * @param collector 下游收集器（LevelCfg收集器）
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<LevelCfg>) {
        // 收集源流，转换为LevelCfg
        source.collect(
            MappedRoomCollector(
                downstream = collector as FlowCollector<Any?>  // 下游收集器
            )
        )
    }
}
