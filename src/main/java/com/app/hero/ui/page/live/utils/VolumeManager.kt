/*
 * Keeps main, background music and effect volumes in one lazily loaded SoundSettings values
 * object. The setters change it in memory only, and saveSettings writes it back.
 */
package com.app.hero.ui.page.live.utils

import app.live.store.SoundSettings

class VolumeManager : VolumeController {

    private val soundSettings: SoundSettings by lazy {
        SoundSettings()
    }

    /**
     * Fetched once on first use and then reused by every getter and setter.
     */
    private val settings: SoundSettings.SoundSettingsValues by lazy {
        soundSettings.values
    }

    override val mainVolume: Float
        get() = settings.mainVolume

    override suspend fun getBgmVolume(): Float {
        return settings.bgmVolume
    }

    override suspend fun setBgmVolume(volume: Float) {
        settings.bgmVolume = volume
    }

    /**
     * Persists the current values; no setter saves on its own.
     */
    suspend fun saveSettings() {
        soundSettings.save(settings)
    }

    override suspend fun getSfxVolume(): Float {
        return settings.sfxVolume
    }

    override suspend fun setSfxVolume(volume: Float) {
        settings.sfxVolume = volume
    }

    override suspend fun setMainVolume(volume: Float) {
        settings.mainVolume = volume
    }
}
