package com.app.hero.ui.live.kt

/**
 * 完善资料任务顶一
 * @param taskId 任务ID
 * @param taskTitle 任务标题
 * @param taskSubtitle 任务二级标题
 * @param stateTitle 任务状态
 * @param state 任务完成状态
 * @param moreReward 任务是否提供更多额外奖励的提示
 */
data class TaskItem(
    val taskId: Int,
    val taskTitle: String,
    val taskSubtitle: String,
    val stateTitle: String,
    val state: RewardStatus,
    val moreReward: String
) {
    /**
     * Spells out the same format the generated data class toString would produce.
     */
    override fun toString(): String {
        return "TaskItem(taskId=$taskId, taskTitle=$taskTitle, taskSubtitle=$taskSubtitle, stateTitle=$stateTitle, state=$state, moreReward=$moreReward)"
    }
}
