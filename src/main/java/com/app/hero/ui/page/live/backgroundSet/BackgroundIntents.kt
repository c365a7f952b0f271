package com.app.hero.ui.page.live.backgroundSet

/** What the background screen asks of [LiveBackgroundSetViewModel]. */
sealed interface BackgroundIntents {
    /** Set the background at [index] of the list as the room's; [callback] runs once the server took it. */
    class ApplyRequest(val index: Int, val callback: () -> Unit) : BackgroundIntents
}
