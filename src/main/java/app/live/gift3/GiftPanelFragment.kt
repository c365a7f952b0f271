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

class GiftPanelFragment() : Fragment() {
    private lateinit var binding: GiftPanelBinding
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = GiftPanelBinding.inflate(inflater, container, false)
        // Keeps the panel content above the system bars with at least 15dp of bottom padding.
        // Insets are returned unconsumed, so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            binding.custom.updatePadding(
                bottom = insets.bottomInset.coerceAtLeast(requireContext().dpToPx(15f))
            )
            insets
        }
        // A tap outside the panel asks the activity to hide it through a fragment result.
        binding.root.setOnClickListener {
            parentFragmentManager.setFragmentResult("LiveActivity", bundleOf("action" to "HideGiftPanel"))
        }
        // Swallow clicks on the panel so they don't reach the root's hide handler
        binding.custom.setOnClickListener {  }
        return binding.root
    }
}
