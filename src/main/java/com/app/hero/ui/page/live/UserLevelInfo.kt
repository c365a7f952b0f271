package com.app.hero.ui.page.live

/** The user level table of the live room: one [LevelCfg] per level. */
data class UserLevelInfo(val levels: List<LevelCfg> = emptyList())
