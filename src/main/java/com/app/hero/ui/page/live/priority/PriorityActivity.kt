/*
 * Shows a paged list of users with a title that carries a live count, and routes taps on list rows
 * to a user info dialog, other live screens or the gift screen. onCreate inflates the binding,
 * sets up insets and the close button, then feeds the adapter and the title from
 * PriorityViewModel's view state while the activity is at least STARTED. Row callbacks arrive
 * through AudienceEvents and RequestListener. A bind request goes back to the view model as a
 * GoogleBillingHelper.PriorityRequest, and most other callbacks start or open another screen.
 */
package com.app.hero.ui.page.live.priority

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import com.app.hero.model.TrackInfo
import com.app.hero.ui.R
import com.app.hero.ui.live.LiveGiftTypeActivity
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.audience.AudienceEvents
import com.app.hero.ui.page.live.audience.UserAdapter
import com.app.hero.ui.page.live.bindBackgrounds
import app.coroutine.launchRepeatOnLifecycle
import dagger.hilt.android.AndroidEntryPoint
import app.live.binding.LiveActivityPriortyBinding
import app.live.binding.TitleBarBinding
import app.carshop.dialog.RequestListener
import display.DisplayContextHelper
import insets.bottomInset
import widget.lazyGlide as glide
import insets.topInset
import app.gift2.UserInfo
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import app.live.LiveManager
import app.live.gift3.UserInfoDialogs

@AndroidEntryPoint
class PriorityActivity : PriorityHiltBase<LiveActivityPriortyBinding>(), AudienceEvents,
    RequestListener {

    /**
     * Scoped to this activity, so it survives configuration changes. Its SavedStateHandle, where
     * it reads "iid", is filled from this activity's intent extras by default.
     */
    private val viewModel: PriorityViewModel by viewModels()
    private val requestManager by glide()
    /**
     * Lazy, so the adapter is built on first use in onCreate. The activity itself is passed in as
     * the sink for row callbacks.
     */
    private val adapter: UserAdapter by lazy { UserAdapter(requestManager, this) }

    // Moves the close button below the top inset and pads the list above the bottom inset.
    private fun applyInsets(
        titleBinding: TitleBarBinding,
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // The cast requires the close button's parent to use margin layout params; any other kind
        // throws ClassCastException.
        val lp: ViewGroup.MarginLayoutParams =
            titleBinding.closeButton.layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = insets.topInset
        // Assigning layoutParams back requests a new layout. Only changing the margin field would
        // not.
        titleBinding.closeButton.layoutParams = lp

        with(binding.list) {
            updatePadding(bottom = insets.bottomInset)
        }
        // Insets are returned unconsumed, so child views still receive them.
        return insets
    }

    override fun attachBaseContext(newBase: Context) {
        // The context is wrapped before super, so every resource the activity resolves later comes
        // from the wrapped context.
        super.attachBaseContext(DisplayContextHelper.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LiveActivityPriortyBinding.inflate(layoutInflater)

        // The title bar is bound from the same root, so its views must be part of this activity's
        // layout.
        val titleBinding = TitleBarBinding.bind(binding.root)
        setContentView(binding.root)
        // Runs on every insets dispatch, such as a rotation, so the margin and padding track the
        // current insets.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            applyInsets(titleBinding, view, insets)
        }

        titleBinding.closeButton.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        val list = binding.list
        list.adapter = adapter

        // Collection stops below STARTED and starts again from the current state when the activity
        // is shown again.
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // collectLatest cancels this coroutineScope when a new state arrives, so both inner
            // collectors are replaced together.
            viewModel.viewState.collectLatest { state -> coroutineScope {
                // submitData suspends while a generation is active; a newer PagingData cancels it
                // and replaces it.
                launch { state.priorityList.collectLatest { adapter.submitData(it) } }
                launch {
                    // For a count of 12 the title reads the honor string followed by "(12)".
                    state.priorityCount.collectLatest { titleBinding.title.text = getString(R.string.honor) + "($it)" }
                }
            } }
        }
        bindBackgrounds(binding.root)
    }

    override fun onUserBound(id: Long) {
        viewModel.sendIntent(GoogleBillingHelper.PriorityRequest(id))
    }

    override fun onUserClicked(user: TrackInfo) {
        with(UserInfoDialogs) { showUserInfoFromActivity(user, this@PriorityActivity) }
    }

    fun onUserAvatarClicked(userId: String?) {
        // Not handled.
    }

    override fun onTagUser(nickName: String?) {
        nickName?.let { userName ->
            LiveActivity.openWithUserTag(this, userName)
        }
    }

    fun onUserLongClicked(userId: String?) {
        // Not handled.
    }

    override fun onSendGift(toUserId: String?, toUserName: String?, songKeyId: Long) {
        // A null id returns early and starts nothing.
        val userId = toUserId ?: return
        val songInfo = LiveManager.getInstance().findSongById2(userId)
        // Without room info the gift screen is not opened, even when a song was found.
        val roomInfo = LiveManager.getInstance().roomInfo ?: return
        startActivity(
            Intent(this, LiveGiftTypeActivity::class.java).apply {
                putExtra("INTENT_USER_ID", userId)
                putExtra("INTENT_USER_NAME", toUserName)
                putExtra("INTENT_ROOM_INFO", roomInfo)
                putExtra("INTENT_LIVE_SONGINFO", songInfo)
            },
            null
        )
    }

    /**
     * Private chat requests use the same path as showUserInfo.
     */
    override fun onPrivateChat(info: UserInfo?, userName: String?) = showUserInfo(info, userName)

    fun showUserInfo(userInfo: UserInfo?, artist: String?) {
        LiveActivity.openPrivateChat(this, userInfo, artist)
    }
}
