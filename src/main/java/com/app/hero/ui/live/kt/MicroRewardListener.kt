/*
 * Callbacks for reward taps and confirmed tasks, relayed between the reward adapters.
 */
package com.app.hero.ui.live.kt

interface MicroRewardListener {
    fun onRewardClicked(rewardId: Int)
    fun onTaskConfirmed()
}
