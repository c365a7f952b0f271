package com.app.hero.ui.page.live.singContent

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.app.hero.ui.page.live.LiveViewModel

/** The room's [LiveViewModel], shared by the room activity and its fragments. */
fun liveViewModelOf(fragment: Fragment): LiveViewModel {
    val model by fragment.activityViewModels<LiveViewModel>()
    return model
}
