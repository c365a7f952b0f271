/*
 * Carries an optional level for a title animation to play.
 */
package com.app.hero.ui.page.live.utils

data class ShowTitleAnim(
    val playTitleLevelAnim :Int? = null,//播放等级动画
)
