/*
 * Shows audience members as a diffed list of TrackInfo rows (via UserDiffCallback), filling each
 * row's name, avatar and level, and reports row binds and clicks to an AudienceEvents listener.
 * Each row's root view uses its holder as click listener, and the holder is built with this
 * adapter as its listener, so a tap ends in onItemClick.
 */
package com.app.hero.ui.page.live.audience

import android.view.View
import android.view.ViewGroup
import app.adapter.BindingViewHolder
import com.app.hero.model.TrackInfo
import com.bumptech.glide.RequestManager
import app.live.binding.AudienceItemBinding
import ea.BaseAdapter
import app.click.ItemClickDelegate
import common.bindAvatar
import common.bindLevel
import widget.inflater

class AudienceAdapter2(
    private val glide: RequestManager, private val listener: AudienceEvents,
) : BaseAdapter<TrackInfo, BindingViewHolder<AudienceItemBinding>>(UserDiffCallback),
    ItemClickDelegate.OnItemClickListener {

    override fun onItemClick(view: View, position: Int) {
        // A null item at the position makes the tap do nothing.
        listener.onUserClicked(getItem(position) ?: return)
    }

    override fun bindItem(
        holder: BindingViewHolder<AudienceItemBinding>, viewType: Int,
        item: TrackInfo, position: Int, payload: Any?
    ) {
        // Runs on every bind of an enabled item, rebinds included, so one uid can be reported many
        // times.
        if (item.isEnabled) listener.onUserBound(item.uid)
        holder.binding.apply {
            userName.text = item.userName
            item.bindAvatar(glide, this.userAvatar)
            item.bindLevel(glide, this.userLevel)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<AudienceItemBinding> {
        val holder = BindingViewHolder(
            binding = AudienceItemBinding.inflate(
                parent.inflater,
                parent, false
            ),
            listener = this
        )
        holder.binding.root.setOnClickListener(holder)
        return holder
    }
}
