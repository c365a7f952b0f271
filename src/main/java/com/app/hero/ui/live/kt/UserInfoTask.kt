package com.app.hero.ui.live.kt

import app.gift2.UserInfo

/**
 * One user lookup; extra collects every requester key merged into it.
 */
class UserInfoTask {
    // 0 = queued, 1 = running, -1 = cancelled
    var state = 0
    var userId = ""
    var roomId = ""
    var extra = ""
    var userInfo: UserInfo? = null
    // -1000 = no known version
    var version = -1000
}
