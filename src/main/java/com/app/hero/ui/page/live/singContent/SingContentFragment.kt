/*
 * Base for sing content pages, sharing activity-scoped live view models and a gift panel
 * visibility flow that skips consecutive equal values.
 */
package com.app.hero.ui.page.live.singContent

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.gift.LiveGiftViewModel
import kotlinx.coroutines.flow.distinctUntilChanged

abstract class SingContentFragment : Fragment() {

    protected val liveViewModel by activityViewModels<LiveViewModel>()
    private val liveGiftViewModel by activityViewModels<LiveGiftViewModel>()
    /**
     * Lazy so the activity view model is first read on use, not at construction;
     * distinctUntilChanged drops repeated true or false values.
     */
    protected val giftStateFlow by lazy { GiftStateFlow(liveGiftViewModel.giftSourceFlow).distinctUntilChanged() }

}
