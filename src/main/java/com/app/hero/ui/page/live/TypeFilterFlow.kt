/*
 * Each collection of the source passes through a new TypeFilterCollector, so only LiveAudioSource
 * values reach the caller.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 过滤掉不是[LiveAudioSource]的事件
 */
class TypeFilterFlow(private val source: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        source.collect(TypeFilterCollector(collector))
    }
}
