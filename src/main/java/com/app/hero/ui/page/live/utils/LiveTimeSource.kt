package com.app.hero.ui.page.live.utils

import androidx.lifecycle.r_2

interface LiveTimeSource : r_2 {
    /**
     * Nullable, so callers must handle a missing time.
     */
    val currentTime: Float?

    val player: LiveMicMarker
}
