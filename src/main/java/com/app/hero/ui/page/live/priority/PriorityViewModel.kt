/*
 * Builds the priority page's view state from OkeLiveController using the "iid" read from saved
 * state. The count and the paged list are exposed together in one state value. Intents sent by the
 * activity are mapped to repository calls: a PriorityRequest binds a user. The repository is
 * released when the view model is cleared.
 */
package com.app.hero.ui.page.live.priority

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.app.hero.ui.page.live.utils.OkeLiveController
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import app.mvvm.BaseViewModel3
import androidx.paging.cachedIn

@HiltViewModel
class PriorityViewModel @Inject constructor(
    private val liveRepository: OkeLiveController,
    savedStateHandle: SavedStateHandle
) : BaseViewModel3<PriorityViewState, GoogleBillingHelper>() {
    /**
     * A missing key falls back to 0L, which is still passed to the repository.
     */
    private val iid = savedStateHandle.get<Long>("iid") ?: 0L

    override val state =
        MutableStateFlow(
            PriorityViewState(
                priorityCount = liveRepository.observeSongRank(iid),
                priorityList = liveRepository.priorityList(iid, false).cachedIn(viewModelScope)
            )
        )

    override fun onCleared() {
        // The repository is released before the base class finishes clearing.
        liveRepository.release()
        super.onCleared()
    }

    private fun requestPriority(userId: Long) {
        // Runs in viewModelScope, so the work is cancelled when the view model is cleared.
        liveRepository.bindUser(viewModelScope, userId)
    }

    override fun sendIntent(intent: GoogleBillingHelper) {
        when (intent) {
            is GoogleBillingHelper.PriorityRequest -> requestPriority(intent.id)
            else -> {
                // Not handled.
            }
        }
    }
}
