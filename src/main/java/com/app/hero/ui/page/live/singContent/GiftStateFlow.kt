/*
 * Turns each gift source update into whether the gift panel is showing, by wrapping the downstream
 * collector in a mapping collector.
 */
package com.app.hero.ui.page.live.singContent

import app.gift.GiftSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GiftStateFlow(
    private val source: Flow<GiftSource>,
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(GiftStateMapCollector(collector))
    }

}
