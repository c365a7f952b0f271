/*
 * Shows the room's gift panel as a fragment: the layout is inflated, the panel container is padded
 * clear of the bottom system inset, and a LiveRoomBottomGiftView is built over that container and
 * released when the view is destroyed. Tapping anywhere outside the panel posts a "HideGiftPanel"
 * action as a fragment result under the "LiveActivity" key, so the parent can dismiss it.
 */
package app.live.gift3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import app.dimens.dpToPx
import insets.bottomInset
import app.live.binding.GiftPanelBinding
import app.live.gift2.GiftPanelHost
import app.live.gift2.LiveRoomBottomGiftView
import com.app.hero.ui.context.BaseActivity

class GiftPanelFragment() : Fragment() {
    private lateinit var binding: GiftPanelBinding
    private var giftView: LiveRoomBottomGiftView? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = GiftPanelBinding.inflate(inflater, container, false)
        // Bottom padding is the larger of the system bottom inset and 15dp, so with no navigation
        // bar (inset 0) the panel still keeps 15dp.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            binding.custom.updatePadding(
                bottom = insets.bottomInset.coerceAtLeast(requireContext().dpToPx(15f))
            )
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }
        binding.root.setOnClickListener {
            parentFragmentManager.setFragmentResult("LiveActivity", bundleOf("action" to "HideGiftPanel"))
        }
        // Swallow clicks on the panel so they don't reach the root's hide handler
        binding.custom.setOnClickListener {  }
        // The room's gift panel view: it loads the gift list and sends gifts to the current singer.
        giftView = LiveRoomBottomGiftView(requireActivity() as BaseActivity, activity as? GiftPanelHost, binding.custom, null, null)
        giftView?.show()
        return binding.root
    }

    override fun onDestroyView() {
        // The gift view is released before the base class tears down the view.
        giftView?.release()
        super.onDestroyView()
    }
}
