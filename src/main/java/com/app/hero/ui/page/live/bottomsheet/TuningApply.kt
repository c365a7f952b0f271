package com.app.hero.ui.page.live.bottomsheet

import app.live.gift3.BottomSheetUpdate
import com.app.hero.ui.page.live.utils.OkeLiveController
import kotlin.math.roundToInt

/**
 * Applies one tuning row the bottom sheet changed to the room's sound. The equaliser and the
 * Huawei switch are not set here: the engine takes no equaliser value, and the Huawei row is
 * switched by its own screen.
 */
suspend fun OkeLiveController.applyTuning(item: BottomSheetUpdate<*>) {
    when (item) {
        is BottomSheetUpdate.Key -> applyIntSetting(item.value.roundToInt())
        is BottomSheetUpdate.AccVolume -> setAccompanyVolume(item.value)
        is BottomSheetUpdate.RecVolume -> recordVolume = item.value
        is BottomSheetUpdate.Reverb -> reverbGain = item.value
        is BottomSheetUpdate.Monitor -> setPhoneMonitorOn2(item.value)
        // Mutes (or unmutes) every user on the linked mics.
        is BottomSheetUpdate.LmAllMute -> state?.value?.users?.forEach { setUserMute(item.value, it.uid) }
        is BottomSheetUpdate.SingVolume -> setMainVolume(item.value)
        is BottomSheetUpdate.GiftVolume -> setAmationVolume(item.value)
        is BottomSheetUpdate.RewardVolume -> setSysVolume2(item.value)
        is BottomSheetUpdate.EffectVolume -> setSfxVolume(item.value)
        is BottomSheetUpdate.BGMVolume -> setBgmVolume(item.value)
        is BottomSheetUpdate.EQ, is BottomSheetUpdate.HuaweiVol -> Unit
    }
}
