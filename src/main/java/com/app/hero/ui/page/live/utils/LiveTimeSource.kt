/*
 * Lifecycle observer that reports an optional current time and exposes a LiveMicMarker player.
 */
package com.app.hero.ui.page.live.utils

import androidx.lifecycle.LifecycleEventObserver

interface LiveTimeSource : LifecycleEventObserver {
    val currentTime: Float?

    val player: LiveMicMarker
}
