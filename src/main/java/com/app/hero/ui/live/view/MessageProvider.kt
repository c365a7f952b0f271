/*
 * Picks which LiveRoomView builder produces a task's Message: type 0 the first page, 1 page
 * loadPage, 2 the room action from actionType. Other types return null.
 */
package com.app.hero.ui.live.view

import android.os.Message
import app.callback.Action

class MessageProvider(private val type: Int, private val loadPage: Int) :
    Action<LiveRoomView, Message?> {
    override fun execute(view: LiveRoomView): Message? {
        if (type == 0) {
            // 主动调用启动。
            return view.buildFirstPageMessage()
        } else if (type == 1) {
            // 加载更多。
            return view.buildMorePageMessage(loadPage)
        } else if (type == 2) {
            // 包厢
            return view.buildRoomMessage()
        }
        return null
    }
}
