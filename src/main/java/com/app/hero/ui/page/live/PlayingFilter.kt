/*
 * Forwards to the wrapped collector only values equal to ActionState.Playing; all others are
 * silently dropped.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.ActionState
import kotlinx.coroutines.flow.FlowCollector

/**
 * 过滤正在播放的状态
 */
class PlayingFilter<T>(private val collector: FlowCollector<T>) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        if (value == ActionState.Playing) {
            collector.emit(value)
        }
    }
}
