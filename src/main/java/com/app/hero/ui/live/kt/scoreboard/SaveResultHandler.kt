/*
 * Last step of the save: it hides progress first, then passes the response to the activity unless
 * the activity is destroyed or finishing.
 */
package com.app.hero.ui.live.kt.scoreboard

import app.callback.AsyncDoneCallback

class SaveResultHandler : AsyncDoneCallback<KtvScoreboardChooseUserActivity, String> {
    override fun onDone(activity: KtvScoreboardChooseUserActivity, result: String?) {
        activity.dismissProgress()
        if (activity.destroyed || activity.isFinishing) {
            return
        }
        activity.applyScoreboardResult(result)
    }
}
