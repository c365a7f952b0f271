/*
 * A keyed sound player that adds start, end, duck and scale volumes, fade state and seeking to
 * PlayerControl.
 */
package com.app.hero.ui.page.live.utils

interface LiveSoundPlayer : PlayerControl {
    var startVolume: Float
    var endVolume: Float
    val isFading: Boolean
    var volumeScale: Float
    var duckVolume: Float
    fun setPlaybackPosition(position: Float)
    fun setCurrentVolume(volume: Float)

    override fun isPlaying(): Boolean
    val key: Int
    fun seekTo(msec: Int)
}
