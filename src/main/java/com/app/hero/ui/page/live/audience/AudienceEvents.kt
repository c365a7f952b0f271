package com.app.hero.ui.page.live.audience

import com.app.hero.model.TrackInfo

/** 用户的交互事件 */
interface AudienceEvents {
    /** 用户条目绑定时回调 */
    fun onUserBound(id: Long)

    /** 点击用户 */
    fun onUserClicked(user: TrackInfo)
}
