/*
 * Shows a pager of room background previews and lets the user apply the one on screen. onCreate
 * inflates one layout and binds the header and user bar bindings onto that same root. It moves the
 * close button and bottom bar clear of the system bars and sends the apply button's request, with
 * the current page index, to the view model. Two collectors then run while the screen is started.
 * One fills the header from the room info view model; the other rebuilds the pager, chat message
 * and room counters on each state the background view model emits.
 */
package com.app.hero.ui.page.live.backgroundSet

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import app.live.binding.LiveActivityBackgroundSetBinding
import app.live.binding.RoomHeaderBinding
import app.live.binding.UserBinding
import com.app.hero.model.UrlJoiner
import com.app.hero.model.hasRoom
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveInfoViewModel
import com.app.hero.ui.page.live.bindViewModel
import com.app.hero.ui.page.live.audience.bindChatMessage
import app.coroutine.launchRepeatOnLifecycle
import dagger.hilt.android.AndroidEntryPoint
import holder.PreviewViewHolder
import image.DimOverlayTransformation
import com.bumptech.glide.Glide
import image.ViewImageTarget
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import insets.bottomInset
import widget.lazyGlide as inflaterLazy
import insets.topInset

@AndroidEntryPoint
class LiveBackgroundSetActivity : BackgroundSetHiltBase<LiveActivityBackgroundSetBinding>() {
    private val viewModel by viewModels<LiveBackgroundSetViewModel>()
    private val infoViewModel by viewModels<LiveInfoViewModel>()
    private val glideManager by inflaterLazy()
    /**
     * Assigned in onCreate before either collector is launched, so the collectors can read it
     * without a lateinit failure.
     */
    private lateinit var userBinding: UserBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LiveActivityBackgroundSetBinding.inflate(layoutInflater)
        // Binding to binding.root looks these views up inside the already inflated layout instead
        // of inflating new ones.
        userBinding = UserBinding.bind(binding.root)
        setContentView(binding.root)
        bindViewModel(viewModel)
        //title
        val titleBinding = RoomHeaderBinding.bind(binding.root)
        // The top inset becomes the close button's top margin and the bottom inset the bottom
        // bar's bottom margin; returning the insets unconsumed lets child views still receive
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            titleBinding.closeButton.apply {
                updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    topMargin = insets.topInset
                }
            }
            binding.bottomAppBar.root.apply {
                updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    bottomMargin = insets.bottomInset
                }
            }
            insets
        }
        binding.apply {
            // Going through the back dispatcher runs any registered back callbacks before the
            // activity closes.
            titleBinding.closeButton.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
            button.setOnClickListener {
                val currentItem = pager.currentItem
                // The request carries the page index the pager is on when tapped. The callback
                // opens the room screen on this page's room (the room it shows, or the older room
                // page's, which no room screen holds).
                viewModel.handleIntent(BackgroundIntents.ApplyRequest(currentItem) {
                    LiveActivity.Companion.start(this@LiveBackgroundSetActivity, viewModel.roomId.toString())
                })
            }
            // 0x33 is 51 of 255, so the layer's background is drawn at about 20% opacity.
            layer.background.alpha = 0x33
        }
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            infoViewModel.liveState
                .collect { info ->
                    glideManager
                        .load(info.roomIcon)
                        .placeholder(R.drawable.user_def_icon2)
                        .error(R.drawable.user_def_icon2)
                        .transform(CircleCrop())
                        .into(titleBinding.roomIcon)
                    // The page's room (viewModel.roomId): the room screen's, else the older room page's (LiveManager's).
                    titleBinding.roomName.text = info.roomName.ifEmpty { app.live.LiveManager.getInstance().roomInfo?.roomName }
                    // The selected state is what lets a marquee-ellipsized TextView scroll, so
                    // long room names can move.
                    titleBinding.roomName.isSelected = true
                    // Only positive ids are written; for 0 or below the view keeps whatever text
                    // it already had.
                    if (viewModel.roomId > 0) {
                        titleBinding.roomId.text = getString(R.string.room_id_format_1, viewModel.roomId)
                    }
                }
        }
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // Holds the parent job of the three inner collectors started for the previous state,
            // so the next state can stop them.
            var roomInfoJob: Job? = null
            viewModel.state
                .collect { state ->
                    binding.apply {
                        val decorateItems = state.decorateBg.list
                        val baseUrl = state.decorateBg.prefix
                        // A new adapter is built on every emission and captures that state's list
                        // and prefix; an empty list sets a null adapter, so the pager shows no
                        // pages.
                        pager.adapter = if (decorateItems.isEmpty()) null else object :
                            RecyclerView.Adapter<PreviewViewHolder>() {
                            override fun onCreateViewHolder(
                                parent: ViewGroup,
                                viewType: Int
                            ): PreviewViewHolder {
                                // Each page is a bare full-size View; the image is delivered to it
                                // through ViewImageTarget in onBindViewHolder.
                                val view = View(parent.context).apply {
                                    layoutParams =
                                        ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT
                                        )
                                }
                                return PreviewViewHolder(view)
                            }

                            override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
                                val decorateBgItem = decorateItems[position]
                                Glide
                                    .with(this@LiveBackgroundSetActivity)
                                    .load(UrlJoiner.join(baseUrl, decorateBgItem.path))
                                    .placeholder(R.drawable.decorate_preview_background)
                                    .error(R.drawable.decorate_preview_background)
                                    .transform(DimOverlayTransformation(decorateBgItem.alpha.let { Color.argb(it, 0, 0, 0) }))
                                    .into(ViewImageTarget(holder.itemView))

                            }

                            override fun getItemCount(): Int = decorateItems.size
                        }
                        // This runs after the new adapter is set, so the index refers to the new
                        // items. Without animation it jumps back to initialPage on every emission,
                        // even if the user had swiped away.
                        pager.setCurrentItem(state.initialPage, false)
                        publicMessage.bindChatMessage(
                            state.chatMsgItem,
                            glide = glideManager,
                        )
                        //房间信息
                        roomInfoJob?.cancel()
                        // The job is a child of the outer collector's job, so leaving STARTED
                        // cancels these collectors too. Cancelling roomInfoJob stops only the
                        // previous state's collectors.
                        val roomInfoParent = Job(coroutineContext.job).also { roomInfoJob = it }
                        launch(roomInfoParent) {
                            state.userCount.collect { count ->
                                userBinding.userPreviewBarGroup.isVisible = count > 0
                                userBinding.userCountText.text = count.toString()
                            }
                        }
                        launch(roomInfoParent) {
                            state.songCount.collect { count ->
                                userBinding.songCountText.text = count.toString()
                            }
                        }
                        launch(roomInfoParent) {
                            state.userPreview.collect { preview ->
                                userBinding.avatarList.setAvatars(
                                    preview.map { user -> user.userAvatar },
                                    glideManager,
                                )

                            }
                        }
                    }
                }
        }
    }

}
