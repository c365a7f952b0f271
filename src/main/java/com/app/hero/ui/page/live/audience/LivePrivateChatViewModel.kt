/*
 * Builds the private-chat state for one recipient from navigation arguments. If any argument is
 * missing or unusable, it then fetches the full user. For as long as the collection runs, it also
 * follows that user's online status. When the view model is cleared, it releases the live
 * controller.
 */
package com.app.hero.ui.page.live.audience

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.app.hero.model.RecUser
import com.app.hero.ui.page.live.utils.OkeLiveController
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import app.live.LiveManager
import app.mvvm.BaseViewModel
import app.mvvm.BaseViewModel2

class LivePrivateChatViewModel(
    savedStateHandle: SavedStateHandle,
    private val okeLive: OkeLiveController
) : BaseViewModel2<PrivateChatViewState>() {

    private val state: MutableStateFlow<PrivateChatViewState>

    init {
        // A missing id becomes "0", which parses to 0L, so a fetch for user 0 still runs whenever
        // name, avatar or level are also missing.
        val recUserId = savedStateHandle.get<String>("recUserId") ?: "0"
        val recUserName = savedStateHandle.get<String>("recUserName") ?: ""
        val recUserHeadUrl = savedStateHandle.get<String>("recUserHeadUrl") ?: ""
        val recUserLv = savedStateHandle.get<Int>("recUserLv") ?: 0

        state = MutableStateFlow(
            PrivateChatViewState(
                chatUser = RecUser(
                    id = recUserId,
                    name = recUserName,
                    headUrl = recUserHeadUrl,
                ),
                userLevel = recUserLv,
            )
        )

        // Incomplete user info passed in: load the full user
        if (recUserName.isEmpty() || recUserHeadUrl.isEmpty() || recUserLv <= 0) {
            // This fetch replaces the userLevel taken from the arguments with the fetched user's level.
            launchCatching {
                runRequest {
                    // A non-numeric id skips the fetch, and a null result keeps the argument
                    // values.
                    recUserId.toLongOrNull()?.let {
                        val chatUser = okeLive.fetchUser(it) ?: return@let
                        BaseViewModel.mutableState(this@LivePrivateChatViewModel).update { current ->
                            current.copy(
                                chatUser = chatUser,
                                userLevel = (chatUser as? com.app.hero.model.UserInfo2)?.userLevel ?: 0,
                            )
                        }
                    }
                }
            }
        }

        launchCatching {
            // Each emitted status overwrites online, and a newer emission cancels handling of the
            // previous one.
            okeLive.observeUserStatus(recUserId).collectLatest { online ->
                BaseViewModel.mutableState(this@LivePrivateChatViewModel).update { it.copy(online = online) }
            }
        }

        LiveManager.getInstance().resetUserState(viewModelScope, recUserId)
    }

    override fun stateFlow() = state

    /**
     * The controller is released before the base class finishes clearing.
     */
    override fun onCleared() {
        okeLive.release()
        super.onCleared()
    }

}
