package com.app.hero.ui.live.kt

/**
 * 完善资料任务顶一
 * @param tID 任务ID
 * @param tTitle 任务标题
 * @param tSubTitle 任务二级标题
 * @param tStateTitle 任务状态
 * @param tState 任务完成状态
 * @param tMoreReward 任务是否提供更多额外奖励的提示
 */
data class TaskItem(
    val tID: Int,
    val tTitle: String,
    val tSubTitle: String,
    val tStateTitle: String,
    val tState: RewardStatus,
    val tMoreReward: String
) {
    /**
     * Spells out the same format the generated data class toString would produce.
     */
    override fun toString(): String {
        return "TaskItem(tID=$tID, tTitle=$tTitle, tSubTitle=$tSubTitle, tStateTitle=$tStateTitle, tState=$tState, tMoreReward=$tMoreReward)"
    }
}
