/*
 * Identifies user rows by uid. Their contents count as unchanged only when both items have the
 * same concrete type and compare equal.
 */
package com.app.hero.ui.page.live.audience

import androidx.recyclerview.widget.DiffUtil
import com.app.hero.model.TrackInfo
import com.app.hero.ui.page.live.utils.IncompleteLiveUser
import com.app.hero.ui.page.live.utils.RoomUser

object UserDiffCallback : DiffUtil.ItemCallback<TrackInfo>() {
    override fun areItemsTheSame(oldItem: TrackInfo, newItem: TrackInfo): Boolean {
        return oldItem.uid == newItem.uid
    }

    override fun areContentsTheSame(oldItem: TrackInfo, newItem: TrackInfo): Boolean {
        // 只比较同一种用户类型的内容，其余一律视为已变化
        if (oldItem is IncompleteLiveUser && newItem is IncompleteLiveUser) {
            return oldItem == newItem
        }
        if (oldItem is RoomUser && newItem is RoomUser) {
            return oldItem == newItem
        }
        // Mixed types, or any other TrackInfo type, always count as changed. For example, a uid
        // that moves from IncompleteLiveUser to RoomUser is always rebound.
        return false
    }
}
