package com.app.hero.ui.page.live.bottomsheet

import logging.ErrorReporter
import app.live.gift3.BottomSheetUpdate

/**
 * Applies one bottom-sheet update to the player state; update types not matched below are ignored.
 */
class TuningJob(
    private val item: BottomSheetUpdate<*>,
    private val model: LiveBottomSheetViewModel,
) {
    /**
     * Any Throwable raised while applying is reported and swallowed, so run never throws to its
     * caller.
     */
    suspend fun run() {
        try {
            when (val btnData = item) {

                is BottomSheetUpdate.TuningItemTextRow -> {
                    val value = btnData.value
                    model.playerState.applyText(value)
                }

                is BottomSheetUpdate.TuningItemPickRow -> {
                    val value = btnData.value
                    model.playerState.applyChoice(value)
                }

                is BottomSheetUpdate.TuningItemBgmRow -> {
                    val value = btnData.value
                    model.playerState.setBgmVolume(value)
                }

                is BottomSheetUpdate.TuningItemSliderRow -> {
                    val value = btnData.value
                    // The slider value is converted with toInt before applying, whereas
                    // applySliderSub receives its value unconverted.
                    model.playerState.applySlider(value.toInt())
                }

                is BottomSheetUpdate.TuningItemSfxRow -> {
                    val value = btnData.value
                    model.playerState.setSfxVolume(value)
                }

                is BottomSheetUpdate.TuningItemSliderSub -> {
                    val value = btnData.value
                    model.playerState.applySliderSub(value)
                }

                is BottomSheetUpdate.TuningItemMainRow -> {
                    val value = btnData.value
                    model.playerState.setMainVolume(value)
                }

                is BottomSheetUpdate.TuningItemCheckRow -> {
                    val value = btnData.value
                    // Check rows and pick rows both go through applyChoice.
                    model.playerState.applyChoice(value)
                }

                is BottomSheetUpdate.TuningItemActionRow -> {
                    val value = btnData.value
                    model.playerState.applyAction(value)
                }

                is BottomSheetUpdate.TuningItemToggleRow -> {
                    val value = btnData.value
                    model.playerState.applyToggle(value)
                }

                is BottomSheetUpdate.TuningItemSwitchRow -> {
                    val value = btnData.value
                    model.playerState.applySwitch(value, 0)
                }

                is BottomSheetUpdate.TuningItemDependentRow -> {
                    val value = btnData.value
                    model.playerState.applyDependent(value)
                }

                else -> {}
            }
        } catch (th: Throwable) {
            ErrorReporter.report(th)
        }
    }
}
