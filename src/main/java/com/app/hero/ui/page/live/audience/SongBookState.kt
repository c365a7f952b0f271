/*
 * A drawer-backed song book state, where Loaded carries its DrawerState.
 */
package com.app.hero.ui.page.live.audience

import drawer.DrawerState

interface SongBookState {
    class Loaded(val state: DrawerState) : SongBookState
}
