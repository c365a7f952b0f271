package app.live.store

import android.content.Context
import com.app.hero.ui.context.HeroApplication

/**
 * The room's sound volumes (0 to 1), kept in the app's preferences: the main (room) volume, the
 * background music, sound effects and gift sounds. values reads them; save writes them back.
 */
class SoundSettings {
    class SoundSettingsValues(
        var mainVolume: Float,
        var bgmVolume: Float,
        var sfxVolume: Float,
        var volume: Float,
    )

    private val prefs by lazy {
        HeroApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    @get:JvmName("readValues")
    val values: SoundSettingsValues
        get() = getValues()

    fun getValues(): SoundSettingsValues = SoundSettingsValues(
        prefs.getFloat(KEY_MAIN, 1f),
        prefs.getFloat(KEY_BGM, 1f),
        prefs.getFloat(KEY_SFX, 1f),
        prefs.getFloat(KEY_GIFT, 1f),
    )

    fun save(values: SoundSettingsValues) {
        prefs.edit()
            .putFloat(KEY_MAIN, values.mainVolume)
            .putFloat(KEY_BGM, values.bgmVolume)
            .putFloat(KEY_SFX, values.sfxVolume)
            .putFloat(KEY_GIFT, values.volume)
            .apply()
    }

    private companion object {
        const val PREFS = "live_sound_settings"
        const val KEY_MAIN = "main_volume"
        const val KEY_BGM = "bgm_volume"
        const val KEY_SFX = "sfx_volume"
        const val KEY_GIFT = "gift_volume"
    }
}
