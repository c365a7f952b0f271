/*
 * Routes gift events from either the live activity or the decorate fragment into one barrage view
 * that is built lazily. Each entry point takes its view model's state and follows only the latest
 * inner gift flow, then passes it to launchGiftCollector. While the owner is resumed, that
 * collector keeps only profiles with a positive gift count, maps each to a GiftMessage, and shows
 * it. The filtering, mapping and null-skipping steps are hand-written Flow and FlowCollector
 * wrappers, each subscribing to its upstream once per collect.
 */
package app.live.gift3

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.gift.num.GiftBarrageView
import com.app.hero.ui.R
import com.app.hero.ui.context.ScreenAdapter
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveRoomMapper
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.decorate.DecorateViewModel
import com.app.hero.ui.page.live.gift.LiveGiftViewModel
import com.app.hero.ui.page.live.utils.LiveEffect
import com.app.hero.ui.page.live.utils.LiveMessage
import com.app.hero.ui.page.live.utils.UserProfile
import app.coroutine.launchRepeatOnLifecycle
import decorate.DecorateFragment
import decorate.DecorateViewState
import app.gift2.GiftMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.flatMapLatest

fun LiveActivity.bindLiveGift(viewModel: LiveGiftViewModel) {
    val barrageLayer = findViewById<ViewGroup>(R.id.gift_barrage)
    val animationLayer = findViewById<ViewGroup>(R.id.animationLayout)

    // Re-subscribes only when the giftFlow instance itself changes, and flatMapLatest cancels
    // collection of the previous inner flow when that happens.
    val liveGift = viewModel.uiState
        .distinctUntilChangedBy { it.giftFlow }
        .flatMapLatest { it.giftFlow }

    // Passes a separate animation layer, unlike the fragment path, where the barrage layer serves
    // both roles.
    launchGiftCollector(this, this, barrageLayer, liveGift, animationLayer)
}

fun DecorateFragment.bindDecorate(viewModel: DecorateViewModel) {
    // Returns before any collection starts when the fragment has no view.
    val barrageLayer = view?.findViewById<FrameLayout>(R.id.gift_barrage) ?: return
    val activity = requireActivity()
    // asLiveGift drops states whose liveGift is null, so the last non-null gift flow stays active
    // instead of being switched off.
    val liveGift = viewModel.uiState
        .distinctUntilChangedBy { it.liveGift }
        .asLiveGift()
        .flatMapLatest { it }

    launchGiftCollector(
        activity,
        this,
        barrageLayer,
        liveGift
    )
}

private fun launchGiftCollector(
    activity: FragmentActivity,
    lifecycleOwner: LifecycleOwner,
    barrageLayer: ViewGroup,
    liveGift: Flow<UserProfile>,
    animationLayer: ViewGroup = barrageLayer
) {
    // The view is created on the first shown message, not at launch. On a 2000-pixel-high screen,
    // bottomMax is 900.
    val barrageLazy = lazy {
        val bottomMax = (ScreenAdapter.screenHeight * 0.45).toInt()
        GiftBarrageView(activity, barrageLayer, bottomMax, animationLayer)
    }

    // Filtering precedes mapping, so only profiles with a positive count are converted. The same
    // lazy view is reused each time this block runs.
    lifecycleOwner.launchRepeatOnLifecycle(Lifecycle.State.RESUMED) {
        liveGift
            .asGiftFilter()
            .asMessage()
            .collect(LiveStateCollector(lifecycleOwner, barrageLazy))
    }
}

/**
 * A cold flow, so every collect starts a new upstream subscription.
 */
private class MessageFlow(
    private val upstream: Flow<UserProfile>
) : Flow<GiftMessage> {
    override suspend fun collect(collector: FlowCollector<GiftMessage>) {
        upstream.collect(MessageMapCollector(collector))
    }
}

private class MessageMapCollector(
    private val downstream: FlowCollector<GiftMessage>
) : FlowCollector<UserProfile> {
    override suspend fun emit(value: UserProfile) {
        // Requires every profile reaching this point to be a LiveMessage, because the cast throws
        // otherwise.
        val roomMessage = with(LiveRoomMapper) { (value as LiveMessage).toRoomMessageWithExtra() }
        downstream.emit(roomMessage)
    }
}

private fun Flow<UserProfile>.asMessage(): Flow<GiftMessage> {
    return MessageFlow(this)
}

private class GiftFlow(
    private val upstream: Flow<UserProfile>
) : Flow<UserProfile> {
    override suspend fun collect(collector: FlowCollector<UserProfile>) {
        upstream.collect(GiftFilterCollector(collector))
    }
}

private class GiftFilterCollector(
    private val downstream: FlowCollector<UserProfile>
) : FlowCollector<UserProfile> {
    override suspend fun emit(value: UserProfile) {
        // Only gifts with a positive count reach the barrage.
        val count = (value.badge as? LiveEffect)?.gift?.count ?: 0
        // A badge that is not a LiveEffect, or one with no gift or count, yields 0 and is dropped,
        // as are zero and negative counts.
        if (count > 0) {
            downstream.emit(value)
        }
    }
}

private class NullFilterCollector(
    private val downstream: FlowCollector<SharedFlow<UserProfile>>
) : FlowCollector<DecorateViewState> {
    override suspend fun emit(value: DecorateViewState) {
        // The cast to SharedFlow is unchecked, so the element type is not verified here.
        value.liveGift?.let { downstream.emit(it as SharedFlow<UserProfile>) }
    }
}

private fun Flow<DecorateViewState>.asLiveGift(): Flow<SharedFlow<UserProfile>> {
    val upstream = this
    return object : Flow<SharedFlow<UserProfile>> {
        override suspend fun collect(collector: FlowCollector<SharedFlow<UserProfile>>) {
            upstream.collect(NullFilterCollector(collector))
        }
    }
}

private fun Flow<UserProfile>.asGiftFilter(): Flow<UserProfile> {
    return GiftFlow(this)
}

private class LiveStateCollector(
    private val lifecycleOwner: LifecycleOwner,
    private val barrageLazy: Lazy<GiftBarrageView>
) : FlowCollector<GiftMessage> {

    override suspend fun emit(value: GiftMessage) {
        handleState(value)
    }

    private suspend fun handleState(message: GiftMessage) {
        // Only the activity path sets isCached. When the owner is DecorateFragment, the message's
        // flag is left untouched.
        val liveActivity = lifecycleOwner as? LiveActivity
        if (liveActivity != null) {
            val liveViewModel = liveActivity.viewModels<LiveViewModel>().value
            // State is read again for each message, so the flag follows stage background changes.
            // It is false whenever roomStageBg is null.
            val liveBg = liveViewModel.uiState
            // Flag depends on the current room stage background of the live room.
            message.isCached = liveBg.value.roomStageBg?.stageBgType == 1 &&
                liveBg.value.roomStageBg?.stageBgTheme == 2
        }
        // The first call here builds the barrage view through the lazy holder.
        barrageLazy.value.show(message)
    }
}
