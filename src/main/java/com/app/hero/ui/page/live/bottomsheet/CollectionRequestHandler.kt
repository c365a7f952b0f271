/*
 * Toggles the room's favorite state: it reads the current flag, asks the live repository for the
 * opposite, and hands the results to CollectionResultHandler with that target value.
 */
package com.app.hero.ui.page.live.bottomsheet

import app.mvvm.CoroutineLauncher
import kotlinx.coroutines.CoroutineScope

internal class CollectionRequestHandler(private val model: LiveBottomSheetViewModel) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        val collect = !model.roomInfoOf.isFavorite
        val flow = model.liveRepo.setCollected(model.roomInfoOf.roomId, collect)
        CoroutineLauncher.collect(
            model,
            flow,
            handler = CollectionResultHandler(model, collect)
        )
    }
}
