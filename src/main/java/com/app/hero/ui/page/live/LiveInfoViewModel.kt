/*
 * Turns the controller's live-info flow into state the UI can read, and releases the controller
 * when the ViewModel is cleared.
 */
package com.app.hero.ui.page.live

import androidx.lifecycle.ViewModel
import com.app.hero.ui.page.live.utils.OkeLiveController
import kotlinx.coroutines.flow.StateFlow

class LiveInfoViewModel(private val okeLive: OkeLiveController) : ViewModel() {

    val liveState: StateFlow<LiveInfo> = okeLive.observeLiveInfo()


    /**
     * Releasing here ties the controller's lifetime to this ViewModel.
     */
    override fun onCleared() {
        okeLive.release()
        super.onCleared()
    }
}
