/*
 * Applies one bottom-sheet setting change to the live player: run matches the update's subtype and
 * passes its value to the matching setter or property on the view model's playerState. Each job
 * holds a single update and applies it once per run call. Subtypes without a branch fall through
 * to the empty else and change nothing. Any exception thrown while applying is logged rather than
 * rethrown.
 */
package com.app.hero.ui.page.live.bottomsheet

import logging.Logger
import app.live.gift3.BottomSheetUpdate
import com.app.hero.ui.page.live.utils.OkeLiveSdk

class TuningJob(
    private val item: BottomSheetUpdate<*>,
    private val model: LiveBottomSheetViewModel,
) {
    suspend fun run() {
        try {
            when (val btnData = item) {

                is BottomSheetUpdate.AccVolume -> {
                    val value = btnData.value
                    model.playerState.setAccompanyVolume(value)
                }

                is BottomSheetUpdate.GiftVolume -> {
                    val value = btnData.value
                    model.playerState.setAmationVolume(value)
                }

                is BottomSheetUpdate.BGMVolume -> {
                    val value = btnData.value
                    model.playerState.setBgmVolume(value)
                }

                is BottomSheetUpdate.Key -> {
                    val value = btnData.value
                    // Key values go through toInt() before applyIntSetting, so the player receives
                    // an Int.
                    model.playerState.applyIntSetting(value.toInt())
                }

                is BottomSheetUpdate.EffectVolume -> {
                    val value = btnData.value
                    model.playerState.setSfxVolume(value)
                }

                is BottomSheetUpdate.RecVolume -> {
                    val value = btnData.value
                    model.playerState.recordVolume = value
                }

                is BottomSheetUpdate.SingVolume -> {
                    val value = btnData.value
                    model.playerState.setMainVolume(value)
                }

                is BottomSheetUpdate.RewardVolume -> {
                    val value = btnData.value
                    // Reward rows set the system (reward sound) volume.
                    model.playerState.setSysVolume2(value)
                }

                is BottomSheetUpdate.EQ -> {
                    // EQ only takes effect when playerState is an OkeLiveSdk; for any other
                    // implementation the as? cast yields null and the update is skipped without
                    // error.
                    val value = btnData.value
                    (model.playerState as? OkeLiveSdk)?.setEq(value)
                }

                is BottomSheetUpdate.Monitor -> {
                    val value = btnData.value
                    model.playerState.setPhoneMonitorOn2(value)
                }

                is BottomSheetUpdate.LmAllMute -> {
                    val value = btnData.value
                    // Applies the same mute flag to every user in the current state; if state, its
                    // value or the user list is null, no user is changed.
                    model.playerState.state?.value?.users?.forEach { model.playerState.setUserMute(value, it.uid) }
                }

                is BottomSheetUpdate.Reverb -> {
                    val value = btnData.value
                    model.playerState.reverbGain = value
                }

                else -> {}
            }
        } catch (th: Throwable) {
            // Catching Throwable keeps a failing setter from propagating out of run; the error is
            // only logged and the setting may be left unapplied.
            Logger.e(th)
        }
    }
}
