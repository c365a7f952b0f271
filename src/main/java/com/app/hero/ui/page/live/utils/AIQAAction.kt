/*
 * Actions for AIQA: clear everything, reset, or add a song with its LiveView.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.SongItem

sealed interface AIQAAction {
    object ClearAll : AIQAAction
    object Reset : AIQAAction
    data class AddSong(val aiqa: LiveView, val song: SongItem) : AIQAAction
}
