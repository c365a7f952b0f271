package com.app.hero.ui.live.view

import android.content.Context

/** The box rooms; asks to log in while nobody is. */
class KLivePackageGateView(context: Context?) : BaseRoomView(context!!, 4) {
    override val needsLogin = true
}
