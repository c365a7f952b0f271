package com.app.hero.ui.page.live

/**
 * The server's level configuration: its reply code and message, and the levels by level number.
 */
data class LevelCfg(
    val code: Int = 0,
    val message: String? = null,
    val cfg: Map<Int, LevelInfo> = emptyMap(),
) {
    fun getLevelInfo(level: Int): LevelInfo? = cfg[level]
}
