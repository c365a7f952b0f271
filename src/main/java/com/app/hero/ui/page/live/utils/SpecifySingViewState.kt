/*
 * Immutable state pairing a LiveSong with remainTime, which defaults to 0, and optional errorTips.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong

data class SpecifySingViewState(
    val liveSong: LiveSong,
    val remainTime: Int = 0,
    val errorTips: String? = null,
)
