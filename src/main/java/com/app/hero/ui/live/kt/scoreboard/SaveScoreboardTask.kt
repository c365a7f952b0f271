/*
 * Background step of the save. It sends the room id and the session's mode and token to the update
 * API and returns the response text; any exception is printed and gives null, which the activity
 * treats as failure.
 */
package com.app.hero.ui.live.kt.scoreboard

import app.api.RoomApi
import app.callback.Action
import app.live.LiveManager
import scoreboard.ScoreboardManager

class SaveScoreboardTask : Action<KtvScoreboardChooseUserActivity, String> {
    override fun execute(activity: KtvScoreboardChooseUserActivity): String? {
        try {
            return RoomApi().updateKtvScoreboard(
                LiveManager.getInstance().roomId,
                ScoreboardManager.session().getMode(),
                ScoreboardManager.session().getToken())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }
}
