/*
 * Applies the gesture flag of each view state. The root is locked while gestures are off, and each
 * direct child of the bottom app bar is enabled only while they are on.
 */
package com.app.hero.ui.page.live

import androidx.core.view.children
import app.live.binding.ActivityBinding

internal class BottomBarLockCollector(private val activity: LiveActivity) :
    suspend (LiveViewState) -> Unit {
    override suspend fun invoke(state: LiveViewState) {
        activity.run {
            (binding as ActivityBinding).root.setLocked(
                !state.gesturesEnabled
            )

            (binding as ActivityBinding).bottomAppBar.root.children.forEach { children ->
                children.isEnabled = state.gesturesEnabled
            }
        }
    }

}
