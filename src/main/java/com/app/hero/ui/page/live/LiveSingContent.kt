/*
 * Models what the live singing area can show: nothing, a figure image, or the flows for the
 * current song.
 */
package com.app.hero.ui.page.live

import app.banner.ImageConfig
import com.app.hero.model.LiveSong
import com.app.hero.ui.page.live.utils.LiveCurrentSong
import com.app.hero.ui.page.live.utils.LmState
import kotlinx.coroutines.flow.StateFlow

sealed interface LiveSingContent {

    object NoContent : LiveSingContent

    /**
     * The image config overrides figureShow, and every other LiveSong member is delegated to song.
     */
    data class FigureShow(
        override val figureShow: ImageConfig,
        private val song: LiveSong
    ) : LiveSingContent , LiveSong by song

    /**
     * lmState is nullable, so this content may carry no LmState flow.
     */
    data class SongState(
        val liveSong: StateFlow<LiveCurrentSong?>,
        val lmState: StateFlow<LmState>?
    ) : LiveSingContent




}
