/*
 * Turns broadcast intents received in a live room into actions, dispatching on the intent's action
 * string: volume changes push the device volume ratio to LiveManager, headset plug events update a
 * flag and may attach the vocal volume controller, a sign-in action sends Stop to the view model,
 * and a reward notice is relayed as a GiftMessage. Actions not listed fall through with no effect.
 */
package app.live.gift3

import app.ids.CurrentUser
import android.content.Intent
import ad.AdController as GoogleBillingHelper
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveViewModel
import kotlinx.coroutines.flow.FlowCollector
import app.live.LiveManager
import app.gift2.GiftMessage
import app.util.DeviceInfo
import audio.VocalVolumeController

internal class BroadcastIntentCollector(
    private val activity: LiveActivity,
    private val viewModel: LiveViewModel,
) : FlowCollector<Intent> {
    override suspend fun emit(value: Intent) {
        // An intent without an action is ignored, so every branch below can rely on a non-null
        // action.
        val intentAction = value.action ?: return
        when (intentAction) {
            "android.media.VOLUME_CHANGED_ACTION" -> {
                LiveManager.getInstance().setSystemVolume(DeviceInfo.getVolumeRatio())
            }

            "android.intent.action.HEADSET_PLUG" -> {
                // A missing extra reads as 0; only state 1 sets the flag, while any non-zero state
                // goes on to the pending-start check.
                val state = value.getIntExtra("state", 0)
                val billing = GoogleBillingHelper.getInstance()
                billing.headsetPlugged = state == 1
                if (state != 0) {
                    // The controller is attached only when it reports a pending start, so a plug
                    // event with nothing waiting does nothing more.
                    if (VocalVolumeController.getInstance().isPendingStart()) {
                        VocalVolumeController.getInstance().attach(activity)
                    }
                }
            }

            "signInKRoom" -> {
                viewModel.onIntent(LiveEvent.Stop)
            }

            "notify_konline_reward_res" -> {
                // Without an rId extra the branch returns early and no message is built or sent.
                val rewardId = value.getStringExtra("rId") ?: return
                val txt = GiftMessage()
                txt.type = 9
                txt.msgContent = rewardId
                txt.sendUserId = CurrentUser.getUserId()
                LiveManager.getInstance().sendMsgIfAllowed(txt)
            }
        }
    }
}
