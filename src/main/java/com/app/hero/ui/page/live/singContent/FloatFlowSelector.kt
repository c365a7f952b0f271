/*
 * Selects the livePosition flow from a LiveViewState as a reusable function object.
 */
package com.app.hero.ui.page.live.singContent

import com.app.hero.ui.page.live.LiveViewState
import kotlinx.coroutines.flow.Flow

internal object FloatFlowSelector : (LiveViewState) -> Flow<Float> {

    override fun invoke(it: LiveViewState): Flow<Float> = it.livePosition
}
