/*
 * Binds the users present in the room into rows and forwards row and avatar clicks to
 * UserActionListener. Each row view gets a BindingViewHolder whose listener is this adapter. The
 * click methods find the item by index, drop negative indexes and null items, and pass the
 * TrackInfo on with its position.
 */
package com.app.hero.ui.page.live.audience

import adapter.BindingListAdapter
import adapter.OnItemViewEventPresenter
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.app.hero.model.TrackInfo
import com.app.hero.ui.R
import com.bumptech.glide.RequestManager
import common.bindAvatar
import common.bindLevel
import common.bindRole
import widget.inflater
import databinding.UserItemBinding
import app.adapter.BindingViewHolder

/**
 * 在房间里
 */
internal class LiveUserAdapter(glide: RequestManager, listener: UserActionListener) :
    BindingListAdapter<TrackInfo, BindingViewHolder<UserItemBinding>>(UserDiffCallback),
    OnItemViewEventPresenter.OnItemViewEventListener {

    interface UserActionListener : AudienceEvents {
        /**
         * lastIndex carries bindingAdapterPositionLast() at the moment of the click.
         */
        fun onUserClick(item: TrackInfo, position: Int, lastIndex: Int)
    }

    private val glide = glide
    private val listener = listener

    override fun onItemCilck(v: View, index: Int) {
        if (index < 0) return
        val item = getItem(index) ?: return
        listener.onUserClick(item, index, bindingAdapterPositionLast())
    }

    override fun onItemViewEvent(v: View, index: Int) {
        if (index < 0) return
        val item = getItem(index) ?: return
        when (v.id) {
            // Any other view id falls through the when and does nothing.
            R.id.user_avatar -> listener.onUserClicked(item)
        }
    }

    override fun onBindViewHolder(
        holder: BindingViewHolder<UserItemBinding>,
        viewType: Int,
        item: TrackInfo,
        position: Int,
        payload: Any?
    ) {
        // isEnabled controls two things: it triggers onUserBound on each bind and it hides
        // songName, so enabled users show no song line.
        val isSpeak = item.isEnabled
        if (isSpeak) {
            listener.onUserBound(item.uid)
        }
        val binding = holder.binding
        binding.userName.text = item.userName
        binding.songName.isVisible = !isSpeak

        item.bindAvatar(glide, binding.userAvatar)
        item.bindLevel(glide, binding.userLevel)
        item.bindRole(binding.userRole)
    }

    override fun onCreateBindingViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BindingViewHolder<UserItemBinding> {
        val binding = UserItemBinding.inflate(parent.inflater, parent, false)
        val holder = BindingViewHolder(binding, this)
        // The root and the avatar are the only views wired to the holder, so no other child view
        // reports clicks.
        binding.root.setOnClickListener(holder)
        binding.userAvatar.setOnClickListener(holder)
        return holder
    }
}
