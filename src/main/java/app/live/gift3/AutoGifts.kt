/*
 * Shows or hides the auto-gifts button from a stream of gift-panel states while the activity is at
 * least STARTED, and relays button clicks to the view model as AutoGiftsClicked. Each panel state
 * carries a flow of auto-gift statuses. Each status is paired with the panel's closed flag and
 * drives the button's visibility, its two-line text and its animations. The button is visible only
 * when a status exists and the panel is closed.
 */
package app.live.gift3

import android.text.style.AbsoluteSizeSpan
import android.view.animation.AnimationUtils
import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import app.coroutine.launchRepeatOnLifecycle
import app.gift.AutoGiftStatus
import app.gift.SignTipPopupWindow
import app.live.binding.ActivityBinding
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.gift.GiftPanelState
import com.app.hero.ui.page.live.gift.LiveGiftViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import display.DisplayContextHelper

/**
 * Show the auto-gifts button while an auto-gift is active and the gift panel is closed,
 * and forward its clicks to the view model.
 *
 * @param viewModel the gift panel view model
 * @param binding the binding holding the auto-gifts button
 */
internal fun LiveActivity.bindAutoGifts(
    viewModel: LiveGiftViewModel,
    binding: ActivityBinding,
) {
    val autoGifts = binding.autoGifts
    launchRepeatOnLifecycle(this, Lifecycle.State.STARTED) {
        autoGifts.setOnClickListener {
            viewModel.sendAction(SignTipPopupWindow.AutoGiftsClicked)
        }

        // Consecutive states with the same closed flag and statuses are dropped. transformLatest
        // stops following the previous state's status flow once a new state arrives, and
        // collectLatest cancels an update still running for an older pair.
        viewModel.giftSources()
            .distinctUntilChanged { old, new ->
                old.panelState().closed == new.panelState().closed &&
                    old.statuses() == new.statuses()
            }
            .transformLatest { state ->
                emitAll(state.statuses().map { it to state.panelState().closed })
            }
            .collectLatest { (gift, panelClosed) ->
                val next = gift != null && panelClosed
                // Visibility is toggled and animated only when it actually changes, so repeated
                // emissions do not replay the in or out animation.
                if (autoGifts.isVisible != next) {
                    autoGifts.isVisible = next
                    val anim = if (next) R.anim.anim_live_gift_auto_gifts_in
                    else R.anim.anim_live_gift_auto_gifts_out
                    autoGifts.startAnimation(AnimationUtils.loadAnimation(this@bindAutoGifts, anim))
                }
                if (next && gift != null) {
                    val text = buildSpannedString {
                        append(
                            getString(
                                if (gift.isLimited()) R.string.live_gift_auto_gifts_7
                                else R.string.live_gift_auto_gifts_5
                            )
                        )
                        append("\n")
                        // The second line is drawn at a fixed 8dp size, converted to pixels for
                        // AbsoluteSizeSpan, while the first line keeps the view's own text size.
                        inSpans(AbsoluteSizeSpan(DisplayContextHelper.dpToPx(this@bindAutoGifts, 8f))) {
                            append(
                                if (gift.isLimited()) getString(
                                    R.string.live_gift_auto_gifts_8,
                                    gift.total,
                                )
                                else getString(
                                    R.string.live_gift_auto_gifts_6,
                                    gift.first,
                                )
                            )
                        }
                    }
                    autoGifts.text = text
                    // Limited gifts get an emphasis animation on every text update. When the
                    // button has just appeared, this animation is started after the in animation
                    // and takes its place.
                    if (gift.isLimited()) {
                        autoGifts.startAnimation(
                            AnimationUtils.loadAnimation(
                                this@bindAutoGifts,
                                R.anim.anim_live_gift_auto_gifts_emphasize,
                            )
                        )
                    }
                }
            }
    }
}

/**
 * The count includes both ends of the range, so first = 3 and last = 7 gives 5.
 */
private val AutoGiftStatus.total: Int
    get() = last - first + 1

/**
 * Only the Closed state counts as closed, so any other panel state keeps the button hidden.
 */
private val GiftPanelState.closed: Boolean
    get() = this == GiftPanelState.Closed
