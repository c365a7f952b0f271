/*
 * Three reward states of a task, each tagged with an integer code.
 */
package com.app.hero.ui.live.kt

enum class RewardStatus(private val code: Int) {
    NotReward(0),
    WaitReceive(1),
    Received(2);
}
