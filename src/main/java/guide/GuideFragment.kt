/*
 * Builds the lead-sing panel in code as a vertical column of a status text, an action button, a
 * volume slider and a switch, and drives it from the view model's state stream. User input goes
 * out as AudioSetting intents and comes back as new state, which then rewrites every control. The
 * view sends an On intent when it is created and an Off intent when it is destroyed.
 */
package guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import app.ktv.guide.HiltBottomSheetFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.ktv.guide.AudioSetting
import com.app.hero.ui.page.live.galnoTec.GalnoTecViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * The lead-sing panel: fetches the current song's guide vocal, switches it on or off, sets its
 * volume and whether the room hears it.
 */
@AndroidEntryPoint
class GuideFragment : HiltBottomSheetFragment() {
    /**
     * Scoped to this fragment, so the state survives rotation while the panel stays open.
     */
    private val viewModel: GalnoTecViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val status = TextView(context)
        val action = Button(context).apply {
            setOnClickListener { viewModel.handleIntent(AudioSetting.Default) }
        }
        val volume = SeekBar(context).apply {
            max = 100
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {
                    // Only drags by the user are sent, because progress set from state below
                    // arrives with fromUser false and must not be echoed back as a new intent. For
                    // example, slider position 75 becomes volume 0.75.
                    if (fromUser) viewModel.handleIntent(AudioSetting.Volume(value / 100f))
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
                override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
            })
        }
        val public = Switch(context).apply {
            // The switch has already toggled by the time the click listener runs, so isChecked
            // holds the new value.
            setOnClickListener { viewModel.handleIntent(AudioSetting.PublicVisibility(isChecked)) }
        }
        // Collecting in the view lifecycle's scope ends the loop when the view is destroyed, so it
        // never writes to these discarded widgets.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.provideState().collect { state ->
                val (text, label) = when (val download = state.downloadState) {
                    DownloadState.Idle -> "" to "Download"
                    DownloadState.InProgress -> "…" to ""
                    is DownloadState.Progress -> "${download.progress}%" to ""
                    DownloadState.Completed -> "" to "On"
                    DownloadState.Ready -> "" to "Off"
                }
                status.text = text
                action.text = label
                // The button is disabled whenever its label is empty, which is while the guide is
                // being fetched.
                action.isEnabled = label.isNotEmpty()
                volume.progress = (state.progress * 100).toInt()
                public.isChecked = state.mix
            }
        }
        viewModel.handleIntent(AudioSetting.On)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(status)
            addView(action)
            addView(volume)
            addView(public)
        }
    }

    override fun onDestroyView() {
        // Leaving the panel stops a guide download still running.
        viewModel.handleIntent(AudioSetting.Off)
        super.onDestroyView()
    }
}
