/*
 * Treats two song rows as the same entry when their songTimestamp matches, and as unchanged only
 * when equals returns true.
 */
package com.app.hero.ui.page.live.audience

import androidx.recyclerview.widget.DiffUtil

internal object SongDiffCallback : DiffUtil.ItemCallback<LiveUserSong>() {
    override fun areItemsTheSame(oldItem: LiveUserSong, newItem: LiveUserSong): Boolean {
        return oldItem.songTimestamp == newItem.songTimestamp
    }

    override fun areContentsTheSame(oldItem: LiveUserSong, newItem: LiveUserSong): Boolean {
        return oldItem == newItem
    }
}
