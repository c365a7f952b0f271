package com.app.hero.ui.page.live.audience

import com.app.hero.ui.page.live.utils.LiveSdkFacade
import com.app.hero.ui.page.live.utils.OkeLiveController

/** The id of the room the live controller is in. */
internal val OkeLiveController.roomId: Int
    get() = LiveSdkFacade.getRoomId()
