/*
 * Shows the room's publicity text and round image, hides that text while the gift panel is open,
 * and asks the host to open the song book on tap. View creation first sends observe intents for
 * song, gift and room to the bottom sheet view model, then inflates the layout and pads it for
 * insets. Once the view exists, two collectors update the binding from gift panel state and room
 * info.
 */
package com.app.hero.ui.page.live.singContent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import app.live.binding.LiveSingContentNoneBinding
import com.app.hero.ui.R
import com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel
import app.coroutine.launchRepeatOnLifecycle
import app.live.event.LiveIntent
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import kotlinx.coroutines.flow.collectLatest
import insets.InsetsHelper
import widget.lazyGlide as lazyRequestManager
import views.adjustRoot

class SingContentNone : SingContentFragment() {

    private val requestManager by lazyRequestManager()
    private val viewModel by activityViewModels<LiveBottomSheetViewModel>()
    private lateinit var binding: LiveSingContentNoneBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel.handleIntent(LiveIntent.ObserveSong)
        viewModel.handleIntent(LiveIntent.ObserveGift)
        viewModel.handleIntent(LiveIntent.ObserveRoom)
        binding = LiveSingContentNoneBinding.inflate(inflater, container, /*attachToParent = */false)
        // A tap anywhere on the root posts a fragment result instead of navigating directly.
        binding.root.setOnClickListener(::openSongBook)

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            applyTopInsets(insets)
        }

        return binding.root
    }

    // Keeps the content below the status bar and the top app bar.
    private fun applyTopInsets(insets: WindowInsetsCompat): WindowInsetsCompat {
        // Example: a 24 px top inset plus a 56 px bar height gives 80 px of top padding, which
        // replaces any earlier top padding rather than adding to it.
        binding.root.updatePadding(
            top = InsetsHelper.topInsetOf(insets) + (resources.getDimensionPixelSize(R.dimen.top_app_bar_height))
        )
        // Insets are passed back unchanged so further dispatch still sees them.
        return insets
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // collectLatest drops unfinished handling when a newer state arrives; true means the
            // panel is not Hidden, so the message is hidden.
            giftStateFlow.collectLatest { visible ->
                binding.run {
                    root.adjustRoot()
                    message.isVisible = !visible
                }
            }
        }
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            liveViewModel.roomInfoFlow.collectLatest { info ->
                binding.run {
                    // Null or empty text leaves the message as it was rather than clearing it.
                    info.publicizeTxt
                        ?.takeIf { it.isNotEmpty() }
                        ?.let(message::setText)
                    // Without a usable URL the icon keeps what it showed; a failed load falls back
                    // to the violin drawable, also cropped to a circle.
                    info.publicizeImgUrl
                        ?.takeIf { it.isNotEmpty() }
                        ?.let {
                            requestManager
                                .load(it)
                                .placeholder(R.drawable.live_2_violin)
                                .error(R.drawable.live_2_violin)
                                .transform(CircleCrop())
                                .into(icon)
                        }
                }
            }
        }
    }

    private fun openSongBook(view: View) {
        // The request key and action value must match what the listener on the parent fragment
        // manager expects.
        parentFragmentManager.setFragmentResult(
            "LiveActivity",
            bundleOf("action" to "SongBook")
        )
    }

}
