package com.app.hero.ui.live.view

import android.content.Context

/** The user's collected rooms; asks to log in while nobody is. */
class KLiveKeepGateView(context: Context?) : BaseRoomView(context!!, 2) {
    override val needsLogin = true
}
