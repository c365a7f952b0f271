/*
 * Listens for a set of broadcast actions in the activity's lifecycle scope and hands each received
 * intent to a BroadcastIntentCollector.
 */
package app.live.gift3

import app.coroutine.launchInLifecycleScope as launchScoped
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.widget.receiveBroadcasts
import app.util.Prefs

fun LiveActivity.bindBroadcastReceivers(viewModel: LiveViewModel) {
    launchScoped {
        // The preference is read once when this runs, so changing it later has no effect until the
        // binding runs again.
        val intentFilters = buildList {
            add("android.media.VOLUME_CHANGED_ACTION")
            add("signInKRoom")
            add("notify_konline_reward_res")
            // Headset events are only listened to when the setting is on
            if (Prefs.getInt("KURO_OK_ERPHONE_SET1", 0) == 1) {
                add("android.intent.action.HEADSET_PLUG")
            }
        }
        val intents = receiveBroadcasts(*intentFilters.toTypedArray())
        // collect suspends for as long as the flow runs, which keeps the receivers active until
        // the scope is cancelled.
        intents.collect(
            BroadcastIntentCollector(
                activity = this@bindBroadcastReceivers,
                viewModel = viewModel,
            ),
        )
    }
}
