/*
 * Holds a private lambda that returns a fixed job cancellation message.
 */
package com.app.hero.ui.page.live.utils

private val CancelMessage = {
    "JobCancellationException: ScheduleOkeLiveJob"
}
