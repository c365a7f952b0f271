/*
 * Function object that returns a view state's singContent field.
 */
package com.app.hero.ui.page.live

/**
 * Content extraction function
 */
internal object LiveSingContentExtractor : (LiveViewState) -> LiveSingContent {
    override fun invoke(state: LiveViewState) = state.singContent
}
