package com.app.hero.ui.live.view

import android.content.Context

/** The recommended rooms page of the K-room pager. */
class KLiveRecommendView(context: Context?) : BaseRoomView(context!!, 0)
