package com.app.hero.ui.page.live.utils

/** What the host-music screen of a live room is told about; [LiveReward] is one such state. */
interface HostMusicUiState
