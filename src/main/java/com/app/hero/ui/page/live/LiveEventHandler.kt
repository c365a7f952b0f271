/*
 * Reacts to one-off live effects by turning room actions into screens. A web action opens its
 * webParam through AvatarBinder, stop shows LiveDialogHelper, reload shows LiveSettingsHelper with
 * the view model, and a room id action starts LiveBackgroundSetActivity.
 */
package com.app.hero.ui.page.live

import android.content.Intent
import util.AvatarBinder
import com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetActivity
import dialog.LiveDialogHelper
import app.live.event.LiveEffect
import app.live.event.LiveRoomAction
import livesettings.LiveSettingsHelper

internal class LiveEventHandler(
    private val activity: LiveActivity
) : suspend (LiveEffect) -> Unit {
    override suspend fun invoke(event: LiveEffect) {
        when (event) {
            is LiveEffect.Action -> {
                // Any action other than these four is dropped, and so is any effect that is not an
                // Action.
                when (val action = event.action) {
                    is LiveRoomAction.WebAction -> {
                        AvatarBinder.openWeb(activity, action.webParam)
                    }

                    LiveRoomAction.StopAction -> activity.run { LiveDialogHelper.show(activity) }
                    LiveRoomAction.ReloadAction -> activity.run {
                        LiveSettingsHelper.show(
                            activity,
                            activity.liveViewModel
                        )
                    }

                    is LiveRoomAction.RoomIdAction -> {
                        // The intent carries no extras, and the null options bundle gives a plain
                        // launch.
                        Intent(
                            activity,
                            LiveBackgroundSetActivity::class.java
                        ).apply {
                            activity.startActivity(this, null)
                        }
                    }

                    else -> {}
                }
            }

            else -> {}
        }
    }

}
