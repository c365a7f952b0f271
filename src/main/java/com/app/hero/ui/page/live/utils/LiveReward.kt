/*
 * A reward known only by `rewardId`, usable wherever a HostMusicUiState is expected.
 */
package com.app.hero.ui.page.live.utils

data class LiveReward(val rewardId: String) : HostMusicUiState
