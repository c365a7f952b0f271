/*
 * Shows the room's vehicle list in a paged list with an empty view. The list view comes from
 * AudienceFragmentBinding. While the fragment is started, two collectors read
 * audienceViewModel.state: one feeds the adapter from the state's vehicleList flow, and the other
 * shows the empty view from vehicleCount. Row callbacks go back to the view model, or open the
 * user's detail page.
 */
package com.app.hero.ui.page.live.audience

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import app.coroutine.launchRepeatOnLifecycle
import app.live.binding.AudienceFragmentBinding
import com.app.hero.model.TrackInfo
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.flatMapLatest

/** The room's parking space tab: the users who came by car, each with the car they drive. */
class ParkingSpaceFragment : BaseAudienceFragment(), AudienceAdapter.ClickListener {

    private lateinit var binding: AudienceFragmentBinding

    /**
     * Lazy, so glideRequests is first read when onCreateView sets the adapter.
     */
    private val adapter by lazy { AudienceAdapter(glideRequests, this) }

    override fun onNavigationBarInsetsChanged(navigationBarsBottom: Int, insets: WindowInsetsCompat) {
        // Bottom padding keeps the last rows clear of the navigation bar; the binding is lateinit,
        // so this relies on onCreateView having run.
        binding.list.updatePadding(bottom = navigationBarsBottom)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AudienceFragmentBinding.inflate(inflater, container, false)
        binding.list.adapter = adapter
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // A new paging flow is switched to only when the state holds a different vehicleList
            // flow; flatMapLatest drops the old one and collectLatest cancels an unfinished
            // submitData.
            audienceViewModel.state
                .distinctUntilChangedBy { it.vehicleList }
                .flatMapLatest { it.vehicleList }
                .collectLatest { adapter.submitData(it) }
        }
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // A count of 0 shows the empty view; a count of 3 hides it.
            audienceViewModel.state
                .distinctUntilChangedBy { it.vehicleCount }
                .flatMapLatest { it.vehicleCount }
                .collectLatest { binding.empty.visibility = if (it > 0) View.GONE else View.VISIBLE }
        }
    }

    override fun onUserBound(id: Long) {
        // The view model hears of each user bound in a row by id.
        audienceViewModel.dispatch(AudienceIntent.LiveEvent(id))
    }

    override fun onUserClicked(user: TrackInfo) {
        user.openUserDetail()
    }

    /**
     * A tap on the car opens the same user detail as a tap on the user.
     */
    override fun onVehicleClicked(user: TrackInfo) {
        user.openUserDetail()
    }
}
