/*
 * Hands a finished task's Message back to LiveRoomView unless the view is released. Types 0 and 1
 * go to handleLoadResult and type 2 to dispatchMessage. Only type 0 afterwards calls
 * refreshCacheFile.
 */
package com.app.hero.ui.live.view

import android.os.Message
import app.callback.AsyncDoneCallback

/**
 * 处理任务结果；首次请求后刷新缓存。
 */
class ResultHandler(private val type: Int) : AsyncDoneCallback<LiveRoomView, Message?> {
    override fun onDone(view: LiveRoomView, result: Message?) {
        if (view.isReleased()) {
            return
        }
        if (type == 0) {
            // 首次请求返回。
            view.handleLoadResult(result)
            // 仅首次启动，刷新缓存反馈。
            view.refreshCacheFile()
        } else if (type == 1) {
            // 加载更多。
            view.handleLoadResult(result)
        } else if (type == 2) {
            // 包厢消息运转。
            view.dispatchMessage(result)
        }
    }
}
