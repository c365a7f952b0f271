/*
 * When invoked, asks the model's live controller to refresh; the class holds no state of its own.
 */
package com.app.hero.ui.page.live

/**
 * 刷新回调lambda
 */
class RefreshLambda(private val model: LiveViewModel) : suspend () -> Unit {
    override suspend fun invoke() {
        val lc = model.getLiveController()
        lc.refresh()
    }
}
