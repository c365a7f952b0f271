/*
 * Feeds the view state's user counts to a PreviewCountCollector. With collectLatest, a newer count
 * cancels an update that is still running.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class PreviewCountLauncher(
    private val viewState: LiveViewState,
    private val activity: LiveActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewState.userCount.collectLatest(PreviewCountCollector(activity))
    }
}
