package com.app.hero.ui.page.live.audience

import drawer.DrawerState

/**
 * The drawer starts open unless another state is passed in.
 */
public data class LiveDrawerViewState(val state: DrawerState = DrawerState.DrawerStateOpen)
