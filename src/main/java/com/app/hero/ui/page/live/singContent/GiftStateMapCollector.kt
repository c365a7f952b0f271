/*
 * Maps each gift source to true unless its panel state is Hidden, and forwards each result in
 * order to the wrapped collector.
 */
package com.app.hero.ui.page.live.singContent

import com.app.hero.ui.page.live.gift.GiftPanelState
import app.gift.GiftSource
import kotlinx.coroutines.flow.FlowCollector

class GiftStateMapCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<GiftSource> {

    override suspend fun emit(value: GiftSource) {
        downstream.emit(value.panelState != GiftPanelState.Hidden)
    }

}
