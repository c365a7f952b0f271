package app.live.gift3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import app.coroutine.launchRepeatOnLifecycle
import app.live.binding.LiveInputPanelBinding
import com.app.hero.ui.page.live.collectUiState
import com.app.hero.ui.page.live.input.InputViewModel
import contract.Action
import contract.Intent

/**
 * The room's text input: opened with a text already typed (an @name), it sends what is typed as
 * a chat message, or as a lyric line when opened with type 1, through [InputViewModel], which
 * checks it against the filtered words first. Once sent, the text is cleared and the panel closes.
 */
class InputPanelFragment : DialogFragment() {

    private val viewModel by activityViewModels<InputViewModel>()

    private lateinit var binding: LiveInputPanelBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LiveInputPanelBinding.inflate(inflater, container, false)
        val args = requireArguments()
        val placeholder = args.getString("input_panel#place_holder").orEmpty()
        val type = args.getInt("input_panel#inType_holder", 0)
        binding.etInput.setText(placeholder)
        binding.etInput.setSelection(placeholder.length)
        binding.emojiIvLayout.isVisible = args.getBoolean("input_panel#emoji_holder", true)
        binding.clearWordIv.setOnClickListener { binding.etInput.text = null }
        binding.sendMsgBtn.setOnClickListener {
            val text = binding.etInput.text.toString().trim()
            if (text.isNotEmpty()) viewModel.handleIntent(Intent.TypedText(text, type))
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The filter's tips and prompts show over the panel.
        viewLifecycleOwner.collectUiState(viewModel)
        viewLifecycleOwner.launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.actions.collect { action ->
                if (action == Action.Remove) {
                    binding.etInput.text = null
                    dismiss()
                }
            }
        }
    }
}
