/*
 * Exposes a Float flow as Ints by wrapping each collector in NonNegativeCollector, which truncates
 * values and clamps them at zero.
 */
package com.app.hero.ui.page.live.singContent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NonNegativeFlow(private val downstream: Flow<Float>) :
    Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {
        downstream.collect(NonNegativeCollector(collector))
    }
}
