/*
 * Callback told which task's reward popup was closed.
 */
package com.app.hero.ui.live.kt

interface RewardDismissListener {
    fun onRewardDismissed(task: TaskItem)
}
