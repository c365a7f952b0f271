/*
 * Forwards only LiveAudioSource values downstream; anything else, null included, is dropped
 * without any signal.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveAudioSource
import kotlinx.coroutines.flow.FlowCollector

class TypeFilterCollector(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is LiveAudioSource) downstream.emit(value)
    }
}
