/*
 * First step of the save: it shows the activity's progress indicator before the request starts.
 */
package com.app.hero.ui.live.kt.scoreboard

import app.callback.TaskCallback

class ScoreboardRefresher : TaskCallback<KtvScoreboardChooseUserActivity> {
    override fun onPreExecute(activity: KtvScoreboardChooseUserActivity) {
        activity.showProgress(null)
    }
}
