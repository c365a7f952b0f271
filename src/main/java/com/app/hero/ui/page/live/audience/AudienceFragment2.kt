/*
 * Hosts the audience screen: it shows a paged list of TrackInfo rows and an empty-state view.
 * While the fragment is at least STARTED, one coroutine feeds the view model's paging flow into
 * the adapter. A second watches the adapter's load state and shows or hides the empty view. Row
 * callbacks go back out: binds become view-model intents, and clicks open a menu or the user's
 * details.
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
import app.live.binding.AudienceFragmentBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.transformLatest
import display.dp
import app.coroutine.launchRepeatOnLifecycle
import androidx.paging.LoadState

class AudienceFragment2 : BaseAudienceFragment(),AudienceAdapter.ClickListener{

    /**
     * Set in onCreateView; using it before then, including in the insets callback, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: AudienceFragmentBinding

    /**
     * Lazy, so glideRequests is first read when onCreateView attaches the adapter, not when the
     * fragment is constructed.
     */
    private val adapter by lazy { AudienceAdapter(glideRequests, this) }

    override fun onNavigationBarInsetsChanged(navigationBarsBottom: Int, insetsCompat: WindowInsetsCompat) {
        binding.list.updatePadding(bottom = navigationBarsBottom)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AudienceFragmentBinding.inflate(inflater, container, false)
        // 5dp on the left, right and bottom; the top keeps the padding it already has.
        val margin = dp(5f)
        binding.root.setPadding(margin, binding.root.paddingTop, margin, margin)
        binding.list.adapter = adapter
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchRepeatOnLifecycle(Lifecycle.State.STARTED){
            // Only an unequal vehicleList starts a new collection. transformLatest then drops the
            // previous paging flow, and collectLatest cancels a submitData still in progress, so
            // older data never overwrites newer data.
            audienceViewModel.viewState
                .distinctUntilChangedBy { viewState -> viewState.vehicleList }
                .transformLatest { viewState -> emitAll(viewState.vehicleList) }
                .collectLatest { pagingData ->
                    this@AudienceFragment2.adapter.submitData(pagingData)
                }
        }

        launchRepeatOnLifecycle(Lifecycle.State.STARTED){
            // Only a change in the source refresh state that ends in NotLoading runs the check. A
            // Loading to NotLoading change checks once, while repeated emissions with the same
            // refresh state are skipped.
            adapter.loadStateFlow
                .distinctUntilChangedBy { loadStates -> loadStates.source.refresh }
                .filter { loadStates -> loadStates.source.refresh is LoadState.NotLoading }
                .collect {
                    // 数据读取完成后，再显示空的提示
                    binding.empty.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
                }
        }
    }

    /**
     * Fires on each bind of an enabled row, so the same id may be dispatched more than once.
     */
    override fun onUserBound(id: Long) {
        audienceViewModel.dispatch(AudienceIntent.LiveEvent(id))
    }

    override fun onVehicleClicked(user: TrackInfo) {
        user.showChatUserMenu()
    }

    override fun onUserClicked(user: TrackInfo) {
        user.openUserDetail()
    }
}
