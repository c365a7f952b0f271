/*
 * Connects an audience activity to LivePrivateChatViewModel. Once the activity is created, it
 * collects the model's state and hands each emission's online flag, user name, avatar and level to
 * the subclass through updateChatUser.
 */
package com.app.hero.ui.page.live.audience

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import app.coroutine.launchRepeatOnLifecycle
import com.app.hero.ui.page.live.collectUiState
import kotlinx.coroutines.flow.collectLatest

abstract class LivePrivateChatActivity2 : HiltLiveAudienceActivity() {
    private val chatViewModel: LivePrivateChatViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            chatViewModel.stateFlow().collectLatest {
                updateChatUser(
                    it.online,
                    it.chatUser.userName.orEmpty(),
                    it.chatUser.userAvatar.orEmpty(),
                    it.userLevel
                )
            }
        }
        collectUiState(this, chatViewModel)
    }

    /**
     * Called once per collected state. A null name or avatar arrives as an empty string, so
     * implementations need no null checks.
     */
    protected abstract fun updateChatUser(
        isOnline: Boolean, userName: String,
        userAvatar: String, userLevel: Int
    )
}
