/*
 * Player contract: looping, muting, playing a file by path and querying playback.
 */
package com.app.hero.ui.page.live.utils

interface PlayerControl {
    fun setLooping2(looping: Boolean)

    fun setMuted(mute: Boolean)

    /**
     * 播放
     */
    fun playFile(path: String)

    /**
     * 播放器是否在播放
     */
    fun isPlaying(): Boolean
}
