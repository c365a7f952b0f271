package com.app.hero.ui.live.view

import android.content.Context

/** The rooms the user entered before; asks to log in while nobody is. */
class KLiveHistoryGateView(context: Context?) : BaseRoomView(context!!, 3) {
    override val needsLogin = true
}
