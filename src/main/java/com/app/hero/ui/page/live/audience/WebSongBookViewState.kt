/*
 * Holds the LiveView used as the web song book's player.
 */
package com.app.hero.ui.page.live.audience

import com.app.hero.ui.page.live.utils.LiveView

data class WebSongBookViewState(
    val webPlayer: LiveView,
)
