/*
 * Shows a paged audience list whose data comes from the view model's state and whose empty view
 * follows the adapter's load state. The binding is assigned in onCreateView, so the insets
 * callback and both collectors rely on that having run first. The adapter reports row events back
 * to this fragment, which opens user detail or dispatches an intent.
 */
package com.app.hero.ui.page.live.audience

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import com.app.hero.model.TrackInfo
import app.coroutine.launchRepeatOnLifecycle
import app.live.binding.AudienceFragmentBinding
import display.DisplayContextHelper
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest

class AudienceListFragment : BaseAudienceFragment(), AudienceEvents {

    private lateinit var binding: AudienceFragmentBinding

    /**
     * Built on first use in onCreateView, with this fragment as the adapter's event listener.
     */
    private val adapter by lazy {
        AudienceAdapter2(glideRequests, this)
    }

    /**
     * Pads the list by the navigation bar height so the last rows can scroll clear of it.
     */
    override fun onNavigationBarInsetsChanged(navigationBarsBottom: Int, insetsCompat: WindowInsetsCompat) {
        binding.list.run {
            this.updatePadding(bottom = navigationBarsBottom)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = AudienceFragmentBinding.inflate(inflater, container, false)
        val margin = DisplayContextHelper.dpToPx(this, 5f)
        binding.root.updatePadding(
                left = margin,
                right = margin,
                bottom = margin
        )
        binding.list.adapter = adapter
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // A new inner flow is started only when priorityList changes; flatMapLatest drops the
            // previous one, and collectLatest cancels a pending submitData when newer data
            // arrives.
            audienceViewModel.state
                    .distinctUntilChangedBy { it.priorityList }
                    .flatMapLatest { it.priorityList }
                    .collectLatest {
                        adapter.submitData(it)
                    }
        }
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // Checks only when the refresh state changes and is NotLoading. A finished refresh
            // with zero items shows the empty view.
            adapter.loadStateFlow
                    .distinctUntilChangedBy { it.source.refresh }
                    .filter { it.source.refresh is androidx.paging.LoadState.NotLoading }
                    .collect {
                        binding.empty.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
                    }
        }
    }

    override fun onUserBound(id: Long) {
        audienceViewModel.dispatch(AudienceIntent.LiveEvent(id))
    }

    override fun onUserClicked(user: TrackInfo) {
        user.openUserDetail()
    }
}
