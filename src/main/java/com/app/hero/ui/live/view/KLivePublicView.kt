package com.app.hero.ui.live.view

import android.content.Context

/** The public rooms page of the K-room pager. */
class KLivePublicView(context: Context?) : BaseRoomView(context!!, 1)
