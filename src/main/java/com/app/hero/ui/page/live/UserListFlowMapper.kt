/*
 * Picks the view state's userPreview track-list flow for callers that expect a plain state-to-flow
 * function.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.TrackInfo
import kotlinx.coroutines.flow.StateFlow

internal object UserListFlowMapper : (LiveViewState) -> StateFlow<List<TrackInfo>> {
    override fun invoke(state: LiveViewState): StateFlow<List<TrackInfo>> {
        return state.userPreview
    }
}
