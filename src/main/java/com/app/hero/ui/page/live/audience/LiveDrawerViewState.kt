package com.app.hero.ui.page.live.audience

import drawer.DrawerState

/**
 * The drawer starts open unless another state is passed in.
 */
public data class LiveDrawerViewState(
    val state: DrawerState = DrawerState.DrawerStateOpen,
    // How far the drawer is open (0 to 1) and the tab it shows.
    val offset: Float = 0f,
    val tab: Int = 0,
) {
    val isOpen: Boolean get() = state == DrawerState.DrawerStateOpen
}
