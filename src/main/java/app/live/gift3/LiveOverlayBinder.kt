/*
 * Shows an online reward result overlay on the live activity whenever the view model's page state
 * carries a room reward. While the activity is resumed, it follows the reward flow nested inside
 * the page state. It builds the overlay panel lazily, so the view stub is inflated only when the
 * first reward with an id arrives. Dismissing the result sends LiveEvent.Close to the view model.
 */
package app.live.gift3

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import app.coroutine.launchRepeatOnLifecycle
import app.reward.OnlineRewardPanel
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest

@SuppressLint("ClickableViewAccessibility")
fun LiveActivity.setupOverlay(viewModel: LiveViewModel) {
    val activity = this
    // Because this is lazy, the stub is inflated at most once and the same panel is reused for
    // later rewards.
    val overlayPanel by lazy {
        // Consume all touches on the inflated overlay so they don't reach views beneath it
        findViewById<ViewStub>(R.id.reward_result_info).inflate().setOnTouchListener { _, _ -> true }
        OnlineRewardPanel(activity, object : OnlineRewardPanel.PanelHost {
            // The panel counts the host as valid only while the activity is neither finishing nor
            // destroyed. The other host callbacks do nothing.
            override fun isHostValid(): Boolean = !activity.isFinishing && !activity.isDestroyed

            override fun setNewTagVisible(visible: Boolean) {
            }
            override fun setAnimating(isExecute: Boolean) {
            }
            override fun addPopup(view: View, params: WindowManager.LayoutParams) {
            }
        })
    }
    // Collection starts each time the activity reaches RESUMED and is cancelled when it drops
    // below that state.
    launchRepeatOnLifecycle(Lifecycle.State.RESUMED) {
        // distinctUntilChangedBy ignores page states whose roomReward flow is unchanged, and
        // transformLatest switches to the newest such flow. distinctUntilChanged then drops
        // repeated reward values.
        viewModel.pageStateFlow
            .distinctUntilChangedBy { it.roomReward }
            .transformLatest { emitAll(it.roomReward) }
            .distinctUntilChanged()
            .collectLatest { reward ->
                overlayPanel.showResult(reward?.rewardId ?: return@collectLatest) {
                    // Closing the reward result closes the live page.
                    viewModel.onIntent(LiveEvent.Close)
                }
            }
    }
}
