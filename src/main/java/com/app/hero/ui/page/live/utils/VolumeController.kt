/*
 * Main, background music and effect volumes; only main has a synchronous getter, and every other
 * call suspends.
 */
package com.app.hero.ui.page.live.utils

interface VolumeController {
    val mainVolume: Float

    suspend fun getBgmVolume(): Float

    suspend fun setBgmVolume(volume: Float)

    suspend fun getSfxVolume(): Float

    suspend fun setSfxVolume(volume: Float)

    suspend fun setMainVolume(volume: Float)
}
