/*
 * Exposes a LuckyBubbleState built around the controller's event stream, and ties the controller's
 * lifetime to this view model.
 */
package com.app.hero.ui.page.live.bubble

import com.app.hero.ui.page.live.utils.OkeLiveController
import kotlinx.coroutines.flow.MutableStateFlow
import lucky.bubble.viewmodel.LuckyBubbleState
import app.mvvm.BaseViewModel2

class LuckyBubbleViewModel(
    private val okeLive: OkeLiveController,
) : BaseViewModel2<LuckyBubbleState>() {

    /**
     * The event stream is wrapped once at construction, so every reader of the state shares the
     * same LuckyBubbleFlow.
     */
    private val uiState = MutableStateFlow(
        LuckyBubbleState(
            LuckyBubbleFlow(okeLive.observeEvents())
        )
    )
    override fun getUiState(): MutableStateFlow<LuckyBubbleState> = uiState

    override fun onCleared() {
        super.onCleared()
        // After this call the controller's events should no longer be relied on.
        okeLive.release()
    }
}
