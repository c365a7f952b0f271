/*
 * Exposes the challenge view state, null when nothing is shown, and takes actions through
 * dispatch.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.StateFlow

interface ChallengeController {
    val state: StateFlow<SpecifySingViewState?>

    fun dispatch(action: ChallengeAction)
}
