/*
 * Turns a number flow into a flow of above-zero Booleans, converted by PositiveCountFilter on each
 * collect.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PositiveCountFlow(private val source: Flow<Number>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(PositiveCountFilter(collector))
    }
}
