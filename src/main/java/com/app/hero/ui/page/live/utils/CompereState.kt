/*
 * Immutable snapshot of background music playback, whose position is a StateFlow that can change
 * while the snapshot stays the same.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.StateFlow

data class CompereState(
    val loopMode: LoopMode,
    val animationId: Int? = null,
    val isPlaying: Boolean = false,
    val bgmId: String? = null,
    val bgmPosition: StateFlow<Int>,
    val bgmDuration: Int = 0
)
