/*
 * Models one bottom-sheet setting as an immutable value paired with its SettingItem configuration,
 * so each step or toggle yields a new instance instead of changing the old one. Two sealed bases
 * hold the shared behaviour: Boolean settings flip their value on either increase or decrease,
 * while Float settings move by a fixed step inside config.range and stop at its ends. Each
 * concrete data class binds one SettingItem and supplies withValue through copy, which is how the
 * base logic builds the next state.
 */
package app.live.gift3

sealed interface BottomSheetUpdate<T : Comparable<T>> {
    val config: SettingItem<T>
    val value: T

    /**
     * Returns a new update of the same concrete type holding the given value; increase and
     * decrease in both bases are built on it.
     */
    fun withValue(value: T): BottomSheetUpdate<T>
    fun increase(): BottomSheetUpdate<T>
    fun decrease(): BottomSheetUpdate<T>

    /**
     * Both directions toggle the value, so increase and decrease give the same result for a
     * Boolean setting.
     */
    sealed class BooleanSetting protected constructor(
        override val config: SettingItem.BooleanSetting
    ) : BottomSheetUpdate<Boolean> {
        // Boolean 전용 공통 로직
        override fun increase() = withValue(!value)
        override fun decrease() = withValue(!value)
    }

    sealed class FloatSetting protected constructor(
        override val config: SettingItem.FloatSetting
    ) : BottomSheetUpdate<Float> {
        // Float 전용 공통 로직 (슬라이더의 step 계산 등)
        override fun increase() = if (value < config.range.endInclusive) {
            // The range is split into steps + 1 equal intervals; for example, a 0..1 range with
            // steps 9 gives a step of 0.1, and 0.95 increased becomes 1.05, which is clamped to
            // 1.0.
            val step = (config.range.endInclusive - config.range.start) / (config.steps + 1)
            withValue((value + step).coerceAtMost(config.range.endInclusive))
        } else this

        /**
         * Mirrors increase: at or below range.start the current instance is returned, otherwise
         * the value moves down one step and is clamped to range.start.
         */
        override fun decrease() = if (value > config.range.start) {
            val step = (config.range.endInclusive - config.range.start) / (config.steps + 1)
            withValue((value - step).coerceAtLeast(config.range.start))
        } else this
    }


    data class Key(override val value: Float) : FloatSetting(SettingItem.ToneSetting) {
        override fun withValue(value: Float): BottomSheetUpdate<Float> = copy(value = value)
    }

    data class AccVolume(override val value: Float) : FloatSetting(SettingItem.AccompanimentSetting) {
        override fun withValue(value: Float): BottomSheetUpdate<Float> = copy(value = value)
    }

    data class RecVolume(override val value: Float) : FloatSetting(SettingItem.RecordingSetting) {
        override fun withValue(value: Float): BottomSheetUpdate<Float> = copy(value = value)
    }

    data class SingVolume(override val value: Float) : FloatSetting(SettingItem.SingVolumeSetting) {
        override fun withValue(value: Float): BottomSheetUpdate<Float> = copy(value = value)
    }

    data class GiftVolume(override val value: Float) : FloatSetting(SettingItem.GiftVolumeSetting) {
        override fun withValue(value: Float): BottomSheetUpdate<Float> = copy(value = value)
    }

    data class RewardVolume(override val value: Float) : FloatSetting(SettingItem.RewardVolumeSetting) {
        override fun withValue(value: Float): BottomSheetUpdate<Float> = copy(value = value)
    }

    data class Reverb(override val value: Float) : FloatSetting(SettingItem.MagicSetting) {
        override fun withValue(value: Float): BottomSheetUpdate<Float> = copy(value = value)
    }

    data class EQ(override val value: Float) : FloatSetting(SettingItem.EqualizerSetting) {
        override fun withValue(value: Float): BottomSheetUpdate<Float> = copy(value = value)
    }

    data class Monitor(override val value: Boolean) : BooleanSetting(SettingItem.MonitorSetting) {
        override fun withValue(value: Boolean): BottomSheetUpdate<Boolean> = copy(value = value)
    }

    /**
     * withValue copies only value, so isEnabled is carried over unchanged on every toggle.
     */
    data class LmAllMute(override val value: Boolean, val isEnabled: Boolean) : BooleanSetting(SettingItem.LmMuteAllSetting) {
        override fun withValue(value: Boolean): BottomSheetUpdate<Boolean> = copy(value = value)
    }

    data class EffectVolume(override val value: Float) : FloatSetting(SettingItem.CompereEffectSetting){
        override fun withValue(value: Float): BottomSheetUpdate<Float> = copy(value = value)
    }

    data class BGMVolume(override val value: Float) : FloatSetting(SettingItem.CompereBgmSetting){
        override fun withValue(value: Float): BottomSheetUpdate<Float> = copy(value = value)
    }

    data class HuaweiVol(override val value: Boolean) : BooleanSetting(SettingItem.HuaweiVolumeSetting) {
        override fun withValue(value: Boolean): BottomSheetUpdate<Boolean> = copy(value = value)
    }
}
