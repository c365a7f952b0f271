/*
 * Binds the room's requested-song queue into rows and turns row, avatar and honor-badge clicks
 * into SongActionListener calls. onCreateBindingViewHolder wires the three clickable views to a
 * BindingViewHolder that has this adapter as its event listener. onItemCilck and onItemViewEvent
 * then look up the row's item by index and forward it. onBindViewHolder fills each row from a
 * LiveUserSong, which is handed to the listener as a TrackInfo, and marks row 0 as the one
 * playing.
 */
package com.app.hero.ui.page.live.audience

import adapter.BindingListAdapter
import adapter.OnItemViewEventPresenter
import android.graphics.drawable.Animatable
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
import databinding.BackgroundItem
import app.adapter.BindingViewHolder

/**
 * 已点列表
 */
internal class LiveSongAdapter(glide: RequestManager, listener: SongActionListener) :
    BindingListAdapter<LiveUserSong, BindingViewHolder<BackgroundItem>>(SongDiffCallback),
    OnItemViewEventPresenter.OnItemViewEventListener {

    interface SongActionListener : AudienceEvents {

        /**
         * lastIndex is whatever bindingAdapterPositionLast() returns at the time of the click,
         * passed along with the clicked position.
         */
        fun onSongClick(item: TrackInfo, position: Int, lastIndex: Int)

        fun onSongHonorClick(iid: Long)
    }

    private val glide = glide
    private val listener = listener

    override fun onItemCilck(v: View, index: Int) {
        // A negative index is dropped before getItem is called, and a null item also ends the
        // click.
        if (index < 0) return
        val item = getItem(index) ?: return
        listener.onSongClick(item, index, bindingAdapterPositionLast())
    }

    override fun onItemViewEvent(v: View, index: Int) {
        if (index < 0) return
        val item = getItem(index) ?: return
        when (v.id) {
            // The honor badge reports the item's songTimestamp, not its position.
            R.id.song_honor -> listener.onSongHonorClick(item.songTimestamp)
            R.id.user_avatar -> listener.onUserClicked(item)
        }
    }

    override fun onBindViewHolder(
        holder: BindingViewHolder<BackgroundItem>,
        viewType: Int,
        item: LiveUserSong,
        position: Int,
        payload: Any?
    ) {
        // onUserBound fires on every bind of an enabled item, so a rebind reports the same uid
        // again.
        if (item.isEnabled) {
            listener.onUserBound(item.uid)
        }
        val binding = holder.binding

        // The index is zero-based, so index 0 shows as 1.
        binding.songTag.text = (item.index + 1).toString()
        binding.userName.text = item.userName
        binding.offlineTag.isVisible = item.isOffline

        item.bindAvatar(glide, binding.userAvatar)
        item.bindLevel(glide, binding.userLevel)
        item.bindRole(binding.userRole)
        binding.youtubeTag.isVisible = item.isSongFree
        binding.songName.text = holder.getString(R.string.guillemets_format, item.songTag)
        binding.songHonor.isVisible = item.priorityCount > 0
        // A count of 3 shows as x3. At zero the badge is hidden and its old text is left as it
        // was.
        if (binding.songHonor.isVisible) {
            binding.songHonor.text = "x" + item.priorityCount
        }

        // only the first song in the list is playing
        binding.songWave.isVisible = position == 0
        if (binding.songWave.isVisible) {
            (binding.songWave.drawable as? Animatable)?.start()
        }
    }

    override fun onCreateBindingViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BindingViewHolder<BackgroundItem> {
        val binding = BackgroundItem.inflate(parent.inflater, parent, false)
        val holder = BindingViewHolder(binding, this)
        binding.root.setOnClickListener(holder)
        binding.userAvatar.setOnClickListener(holder)
        binding.songHonor.setOnClickListener(holder)
        return holder
    }
}
