/*
 * Shows a paged list of TrackInfo users as rows with name, avatar, level and vehicle image, diffed
 * by UserDiffCallback. onCreateViewHolder passes clicks on the row root and the vehicle image to
 * the holder, which is built with this adapter as its ItemClickSupport listener. onItemClick
 * reports the whole user, and onItemChildClick handles only the vehicle view. Binding an enabled
 * user also reports its uid through onUserBound.
 */
package com.app.hero.ui.page.live.audience

import adapter.BasePagingAdapter
import adapter.ItemClickSupport
import android.view.View
import android.view.ViewGroup
import com.app.hero.model.TrackInfo
import com.app.hero.ui.R
import com.bumptech.glide.RequestManager
import app.live.binding.ItemUserBinding
import common.bindAvatar
import common.bindLevel
import widget.inflater
import app.adapter.BindingViewHolder

internal class AudienceAdapter(
    private val glide: RequestManager,
    private val listener: ClickListener,
) : BasePagingAdapter<TrackInfo, BindingViewHolder<ItemUserBinding>>(UserDiffCallback),
    ItemClickSupport.Listener {

    interface ClickListener : AudienceEvents {
        fun onVehicleClicked(user: TrackInfo)
    }

    override fun onItemClick(view: View, position: Int) {
        // A null item at the tapped position is ignored, so no callback fires.
        getItem(position)?.let(listener::onUserClicked)
    }

    override fun onItemChildClick(view: View, position: Int) {
        val user = getItem(position) ?: return
        when (view.id) {
            // Child views with any other id fall through with no action.
            R.id.user_vehicle -> listener.onVehicleClicked(user)
        }
    }

    override fun convert(
        holder: BindingViewHolder<ItemUserBinding>,
        viewType: Int,
        item: TrackInfo,
        position: Int,
        payload: Any?,
    ) {
        // This runs on every bind, including rebinds of a recycled row, so the listener can get
        // the same uid many times.
        if (item.isEnabled) {
            listener.onUserBound(item.uid)
        }

        val b: ItemUserBinding = holder.binding
        b.userName.text = item.userName
        item.bindAvatar(glide, b.userAvatar)
        item.bindLevel(glide, b.userLevel)
        // Loading into the reused view replaces whatever Glide was loading there for the row's
        // previous item.
        glide.load(item.carUrl).into(b.userVehicle)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int,
    ): BindingViewHolder<ItemUserBinding> {
        val b = ItemUserBinding.inflate(parent.inflater, parent, false)
        val h = BindingViewHolder(b, this)
        b.root.setOnClickListener(h)
        b.userVehicle.setOnClickListener(h)
        return h
    }

}
