package feature

import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import app.live.binding.ActivityBinding
import app.live.gift3.bindLiveGift
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.gift.GiftPanelState
import com.app.hero.ui.page.live.gift.LiveGiftViewModel
import ext.launchRepeating
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** The room's gifts as they arrive: their animations and the gift barrage. */
fun LiveActivity.observeGiftEffects(viewModel: LiveGiftViewModel) {
    bindLiveGift(viewModel)
}

/** The room's buttons give way to the gift panel while it is open. */
fun LiveActivity.observeGiftCombo(viewModel: LiveGiftViewModel) {
    launchRepeating(Lifecycle.State.STARTED) {
        viewModel.giftSourceFlow.map { it.panelState }.distinctUntilChanged().collectLatest { state ->
            getBinding().bottomAppBar.root.isVisible = state == GiftPanelState.Closed || state == GiftPanelState.Hidden
        }
    }
}

/** Tells the gift view model whether the gift panel (the fragment in the panel frame) is open. */
fun LiveActivity.bindGiftViews(viewModel: LiveGiftViewModel, binding: ActivityBinding) {
    val report = {
        val open = supportFragmentManager.findFragmentById(R.id.gift_panel) != null
        viewModel.setPanelState(if (open) GiftPanelState.Expanded else GiftPanelState.Hidden)
    }
    supportFragmentManager.addOnBackStackChangedListener { report() }
    binding.root.post { report() }
}
