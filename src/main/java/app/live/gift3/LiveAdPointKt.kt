/*
 * Drives the room's ad point view from the view model's state. The view is inflated from its
 * ViewStub on first use, and its callback sends a Like event.
 */
package app.live.gift3

import adpoint.AdPointController
import android.view.ViewStub
import app.coroutine.launchInLifecycleScope as launchScoped
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map

fun LiveActivity.bindAdPoint(viewModel: LiveViewModel) {
    // Inflated on first ad point update only
    val adPointView by lazy {
        val stub = findViewById<ViewStub>(R.id.ktv_room_ad_point_layout)
        AdPointController(this@bindAdPoint, stub) {
            viewModel.onIntent(LiveEvent.Like)
        }
    }
    launchScoped {
        // Only changes in roomADPointInfo reach the view; collectLatest drops an unfinished update
        // when a newer value arrives.
        viewModel.viewState
            .distinctUntilChangedBy { it.roomADPointInfo }
            .map { it.roomADPointInfo }
            .collectLatest { info ->
                adPointView.update(info)
            }
    }
}
