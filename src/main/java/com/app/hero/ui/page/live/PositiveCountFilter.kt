/*
 * Maps each number to whether its Int value exceeds zero, so 0.9 truncates to 0 and gives false.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.FlowCollector

/**
 * 将数字映射为是否大于0
 */
class PositiveCountFilter(private val collector: FlowCollector<Boolean>) : FlowCollector<Number> {

    override suspend fun emit(value: Number) {
        collector.emit(value.toInt() > 0)
    }
}
