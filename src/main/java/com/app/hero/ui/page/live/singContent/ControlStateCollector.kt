/*
 * Reacts to each link-mic state value in the song state by reconfiguring the fragment's three
 * control buttons. The role in each value decides which buttons show and which control each
 * carries, and button tags store the on, mute and all-mute flags beside the ON/OFF label. The None
 * and Requester roles close any alert dialog and hide all three buttons. collectLmState suspends
 * for as long as the flow keeps emitting.
 */
package com.app.hero.ui.page.live.singContent

import androidx.fragment.app.DialogFragment
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveSingContent.SongState
import com.app.hero.ui.page.live.singContent.LiveSingContentBaseFragment.SingControl
import com.app.hero.ui.page.live.utils.LinkRole
import app.live.event.LiveIntent
import kotlinx.coroutines.flow.collectLatest

internal class ControlStateCollector constructor(
    private val songState: SongState,
    private val fragment: LiveSingContentBaseFragment
) {

    suspend fun collectLmState() {
        // Without a link-mic state flow, nothing is collected and the call returns at once.
        val lmState = songState.lmState ?: return
        // collectLatest cancels the handling of a value still in progress when a newer one
        // arrives.
        lmState.collectLatest {
            when (it.role) {
                // When isOpenAiQaWebLm is set, the initiator's button3 is left untouched;
                // otherwise its tag and label follow isOn, so false gives the label plus " OFF".
                LinkRole.Initiator -> if (it.isOpenAiQaWebLm.not()) {
                    fragment.showControlButton(fragment.controls.button3, SingControl.Lm)
                    fragment.controls.button3.setTag(R.id.lm_on, it.isOn)
                    fragment.controls.button3.text =
                        fragment.getString(R.string.live_room_link_microphone) +
                                if (!it.isOn) " OFF" else " ON"
                }

                LinkRole.Participator -> {
                    fragment.showControlButton(fragment.controls.button1, SingControl.Tuning)
                    fragment.showControlButton(fragment.controls.button2, SingControl.LmExit)
                    if (it.isOpenAiQaWebLm.not()) {

                        // This label follows isUserMuted rather than isOn, so a muted participator
                        // sees " OFF" even while the link is on.
                        fragment.showControlButton(fragment.controls.button3, SingControl.LmMic)
                        fragment.controls.button3.setTag(
                            R.id.lm_mute,
                            it.isUserMuted()
                        )
                        fragment.controls.button3.setTag(R.id.lm_all_mute, it.isAllMute)
                        fragment.controls.button3.text =
                            fragment.getString(R.string.live_room_microphone) +
                                if (it.isUserMuted()) " OFF" else " ON"
                    }

                }

                // The as? cast turns a missing or non-dialog fragment with this tag into a no-op.
                LinkRole.None, LinkRole.Requester -> {
                    (fragment.childFragmentManager.findFragmentByTag("AlertDialog") as? DialogFragment)
                        ?.dismiss()
                    fragment.viewModel.sendIntent(LiveIntent.CancelAlert)
                    fragment.hideControlButton(fragment.controls.button1)
                    fragment.hideControlButton(fragment.controls.button2)
                    fragment.hideControlButton(fragment.controls.button3)
                }

                else -> {}
            }
            // This runs after the role branch for every role, so any value with isOn false sends
            // MicOff, repeats included.
            if (it.isOn.not()) {
                fragment.viewModel.sendIntent(LiveIntent.MicOff)
            }
        }
    }
}
