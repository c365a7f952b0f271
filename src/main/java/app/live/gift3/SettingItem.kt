/*
 * Defines a closed set of adjustable settings, each a singleton holding a string resource for its
 * label and a default value. Float settings also carry an allowed range and a step count that
 * defaults to 0.
 */
package app.live.gift3

import androidx.annotation.StringRes
import com.app.hero.ui.R
import kotlin.ranges.ClosedFloatingPointRange

sealed class SettingItem<T : Comparable<T>>(
    @param:StringRes val nameRes: Int,
    private val value: T,
) {
    sealed class BooleanSetting(@param:StringRes nameRes: Int, value: Boolean) :
        SettingItem<Boolean>(nameRes, value)

    /**
     * The range and steps are public so callers can read the bounds, while the value passed up
     * stays private to the base class.
     */
    sealed class FloatSetting(
        @param:StringRes nameRes: Int,
        value: Float,
        val range: ClosedFloatingPointRange<Float>,
        val steps: Int = 0,
    ) : SettingItem<Float>(nameRes, value)

    /**
     * The range runs past 1 to 1.2, so the default of .7 sits below the top of the range.
     */
    object AccompanimentSetting : FloatSetting(R.string.acc_str, .7F, 0F..1.2F)

    object CompereBgmSetting : FloatSetting(R.string.compere_bgm, 1F, 0F..1F)

    object CompereEffectSetting : FloatSetting(R.string.compere_effect, 1F, 0F..1F)

    object EqualizerSetting : FloatSetting(R.string.eq_str, .5F, 0F..1F, 11)

    object GiftVolumeSetting : FloatSetting(R.string.gift_volume, 1F, 0F..1F)

    object HuaweiVolumeSetting : BooleanSetting(R.string.huawei_vol, false)

    /**
     * This is the only range that goes below zero, and its default of 0 is at the midpoint of
     * -5..5.
     */
    object ToneSetting : FloatSetting(R.string.tone_str, 0F, -5F..5F, 9)

    object LmMuteAllSetting : BooleanSetting(R.string.lm_mute_all, false)

    object MonitorSetting : BooleanSetting(R.string.monitor, false)

    /**
     * The default of 1.3 is above 1, which the 0..2 range allows.
     */
    object RecordingSetting : FloatSetting(R.string.rec_str, 1.3F, 0F..2F)

    object MagicSetting : FloatSetting(R.string.magic_str, .2F, 0F..1F)

    object RewardVolumeSetting : FloatSetting(R.string.reward_volume, 1F, 0F..1F)

    object SingVolumeSetting : FloatSetting(R.string.sing_volume, 1F, 0F..1F)
}
