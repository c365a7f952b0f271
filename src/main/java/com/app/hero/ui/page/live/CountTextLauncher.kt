/*
 * Feeds the view state's song counts to a CountTextCollector. With collectLatest, a newer count
 * cancels an update that is still running.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class CountTextLauncher(
    private val viewState: LiveViewState,
    private val activity: LiveActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewState.songCount.collectLatest(CountTextCollector(activity))
    }
}
