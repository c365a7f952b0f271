/*
 * Adds the current room id to an analytics builder under the ROOM_ID key.
 */
package com.app.hero.ui.page.live.bottomsheet

import app.pribetec.AnalyticsBuilder
import app.pribetec.AnalyticsLogger

internal class RoomEventLogger(private val model: LiveBottomSheetViewModel) : (AnalyticsBuilder) -> Unit {

    override fun invoke(p1: AnalyticsBuilder) {
        logRoomId(p1)
    }

    /**
     * Reads roomInfoOf at call time, so it logs whichever room the view model holds at that
     * moment.
     */
    private fun logRoomId(builder: AnalyticsBuilder) {
        AnalyticsLogger.put(
            builder,
            AnalyticsLogger.Key.ROOM_ID,
            model.roomInfoOf.roomId
        )
    }
}
