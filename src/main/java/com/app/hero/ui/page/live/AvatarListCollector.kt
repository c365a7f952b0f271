/*
 * Turns each incoming track list into avatars for the avatar row, drawn with the activity's
 * glideManager.
 */
package com.app.hero.ui.page.live

import app.live.event.LiveIntent
import com.app.hero.model.TrackInfo

internal class AvatarListCollector(private val activity: LiveActivity) :
    suspend (List<TrackInfo>) -> Unit {
    override suspend fun invoke(list: List<TrackInfo>) {
        activity.userBinding.avatarRecyclerView.setAvatars(list.map {
            var enabled = it.isEnabled
            if(enabled){
                // This runs for each enabled track every time a new list arrives, so the same uid
                // can be dispatched again.
                activity.liveViewModel.dispatch(LiveIntent.LoadUser(it.uid))
            }
            it.userAvatar
        }, activity.glideManager)

    }
}
