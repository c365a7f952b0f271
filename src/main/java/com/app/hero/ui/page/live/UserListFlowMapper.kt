package com.app.hero.ui.page.live

import com.app.hero.model.TrackInfo
import kotlinx.coroutines.flow.m0_2

/**
 * Passes the state's userPreview through unchanged, for use as a flow selector.
 */
internal object UserListFlowMapper : (LiveViewState) -> m0_2<List<TrackInfo>> {
    override fun invoke(state: LiveViewState): m0_2<List<TrackInfo>> {
        return state.userPreview
    }
}
