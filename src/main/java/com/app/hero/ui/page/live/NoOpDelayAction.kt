/*
 * Empty suspending action, run in RoomTimeoutLoop when a show timeout fires.
 */
package com.app.hero.ui.page.live

internal class NoOpDelayAction {
    suspend fun invoke() {
    }
}
