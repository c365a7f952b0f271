/*
 * Applies a finished collection toggle locally by copying the room info with the requested
 * favorite flag into player state, then shows a success or cancel message chosen by that flag.
 */
package com.app.hero.ui.page.live.bottomsheet

import com.app.hero.model.BaseModel
import com.app.hero.ui.R

internal class CollectionResultHandler(
    private val model: LiveBottomSheetViewModel,
    private val favorite: Boolean,
) : suspend (BaseModel) -> Unit {

    override suspend fun invoke(p1: BaseModel) {
        // The room info stores the collection state as 1 / 0
        model.playerState.updateLiveInfo(model.roomInfoOf.copy(isFavorite = favorite))
        val msg = model.getStringOf(
            if (favorite) R.string.live_room_colection_room_suc
            else R.string.live_room_cancel_colection_room_suc
        )
        model.showMessage(msg)
    }
}
