/*
 * Forwards each value as a non-negative Int: cast to Number, truncated toward zero, raised to 0,
 * so 3.9 gives 3 and -2.7 gives 0.
 */
package com.app.hero.ui.page.live.singContent

import kotlinx.coroutines.flow.FlowCollector

internal class NonNegativeCollector<T>(private val downstream: FlowCollector<Int>) :
    FlowCollector<T> {

    override suspend fun emit(value: T) {
        downstream.emit(((value as Number).toFloat()).toInt().coerceAtLeast(0))
    }
}
