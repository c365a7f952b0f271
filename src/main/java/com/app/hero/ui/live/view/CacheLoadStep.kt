/*
 * Before a task runs, shows the cached first-page rooms, but only for type 0 tasks.
 */
package com.app.hero.ui.live.view

import app.callback.TaskCallback

/**
 * 假定是首次加载或 刷新 。
 */
class CacheLoadStep(private val type: Int) :
    TaskCallback<LiveRoomView> {
    override fun onPreExecute(view: LiveRoomView) {
        if (type == 0) {
            // 仅第一次启动，才有效。
            view.showCachedTaskInternal()
        }
    }
}
