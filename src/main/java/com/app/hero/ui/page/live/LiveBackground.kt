/*
 * Pushes the live room's decorated background image onto every given view while the activity is at
 * least started, rebinding only when that background value actually changes.
 */
package com.app.hero.ui.page.live

import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull
import w8.bind
import widget.lazyGlide as lazyRequestManager
import app.coroutine.launchRepeatOnLifecycle

// 统一设置直播间背景图（来源于 roomDecorate.roomBg）到多个 View
fun HostActivity<*>.bindBackgrounds(vararg backgrounds: View) {
    // Scoped to the activity, so it shares state with other users of the same view model in this
    // host.
    val liveInfoViewModel by viewModels<LiveInfoViewModel>()
    val requestManager by lazyRequestManager()
    launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
        // mapNotNull skips states with no decoration or background, leaving the last image on
        // screen, and collectLatest cancels an unfinished binding pass if a newer background
        // arrives.
        liveInfoViewModel.liveState.mapNotNull { it.roomDecorate?.roomBg }
            .distinctUntilChanged().collectLatest { roomBg ->
                backgrounds.forEach { viewBg ->
                    roomBg.bind(requestManager, viewBg)
                }
            }
    }
}
