package com.app.hero.ui.page.live

/**
 * Stage info extraction function
 */
internal object StageInfoExtractor : (LiveViewState) -> StageInfo? {
    /**
     * Null when the state carries no stage background.
     */
    override fun invoke(state: LiveViewState) = state.roomStageBg
}
