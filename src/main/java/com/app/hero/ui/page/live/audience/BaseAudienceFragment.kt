/*
 * Serves as a base class for live audience fragments. It gives access to three view models scoped
 * to the host activity, so sibling fragments share them, and to a Glide request manager, each
 * created on first read. Once the view exists, each insets dispatch is reduced to the navigation
 * bar's bottom inset and passed to the subclass hook. Chat and gift entries can open a user menu,
 * and its profile choice leads to a user info dialog.
 */
package com.app.hero.ui.page.live.audience

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.app.hero.model.GiftInfo
import com.app.hero.model.TrackInfo
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.ui.page.live.LiveInfoViewModel
import com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel
import com.bumptech.glide.RequestManager
import insets.InsetsHelper
import widget.lazyGlide
import app.carshop.dialog.UserMenuDialog
import app.live.gift3.UserInfoDialogs

abstract class BaseAudienceFragment : Fragment() {
    /**
     * These are scoped to the activity, so every fragment of the same activity gets the same
     * instance, and nothing is created until value is first read.
     */
    private val liveInfoViewModelLazy = activityViewModels<LiveInfoViewModel>()
    private val audienceViewModelLazy = activityViewModels<AudienceViewModel>()
    private val bottomSheetViewModelLazy = activityViewModels<LiveBottomSheetViewModel>()

    private val glideRequestsLazy = lazyGlide(this)
    private val liveInfoViewModel: LiveInfoViewModel
        get() = liveInfoViewModelLazy.value

    protected val audienceViewModel: AudienceViewModel
        get() = audienceViewModelLazy.value

    protected val bottomSheetViewModel: LiveBottomSheetViewModel
        get() = bottomSheetViewModelLazy.value

    protected val glideRequests: RequestManager
        get() = glideRequestsLazy.value

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener returns the insets unchanged, so nothing is consumed here, and the hook
        // runs again on every later dispatch.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
            applyInsets(v, windowInsets)
        }
    }

    private fun applyInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        onNavigationBarInsetsChanged(InsetsHelper.navigationBarsBottom(insets), insets)
        return insets
    }

    protected abstract fun onNavigationBarInsetsChanged(
        navigationBarsBottom: Int,
        insets: WindowInsetsCompat
    )
    /**
     * A null userId becomes an empty string before it reaches the menu.
     */
    protected fun TrackInfo.showChatUserMenu() {
        showUserMenu(userId.orEmpty())
    }


    protected fun TrackInfo.openUserDetail() {
        with(UserInfoDialogs) {
            // The qualified labels make the fragment the receiver of the UserInfoDialogs extension
            // and pass the track as its argument.
            this@BaseAudienceFragment.showUserInfo(this@openUserDetail)
        }
    }

    protected fun GiftInfo.showUserMenu(userId: String) {
        // requireActivity throws if the fragment is detached, and the car id is read once from the
        // live state's current value as the menu opens.
        UserMenuDialog(
            requireActivity(),
            displayName(),
            avatarUrl(),
            badgeText(),
            levelText(),
            liveInfoViewModel.liveState.value.userCarId,
            userId
        ) { guid, dist, walletName ->
            navigateToProfile(
                guid, dist, walletName
            )
        }.show()
    }

    private fun navigateToProfile(guid: String, dist: String?, walletName: String?) {
        with(UserInfoDialogs) {
            showUserInfoById(guid, dist, walletName)
        }
    }
}
