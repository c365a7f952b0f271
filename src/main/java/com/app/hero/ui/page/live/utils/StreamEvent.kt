/*
 * Events a stream reports: stopped, started, an error with its cause, or received LiveInfo.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.ui.page.live.LiveInfo

sealed interface StreamEvent {
    object Stopped : StreamEvent
    object Started : StreamEvent
    class StreamError(val throwable: Throwable) : StreamEvent
    class InfoReceived(val info: LiveInfo) : StreamEvent
}
