package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveController
import com.app.hero.ui.page.live.utils.OkeLiveSdk

/**
 * The room controller of a live view model: the process-wide room SDK instance, the same one
 * HostMusicIntent hands to the view model when it is built.
 */
fun LiveViewModel.getLiveController(): LiveController = OkeLiveSdk.getInstance()

internal fun getLiveController(model: LiveViewModel): LiveController = model.getLiveController()
