package com.app.hero.ui.page.live.audience

import androidx.recyclerview.widget.DiffUtil

/** Public chat rows are the same message when their message ids match. */
internal object ChatMsgDiffCallback : DiffUtil.ItemCallback<PublicChatMsgItem>() {
    override fun areItemsTheSame(oldItem: PublicChatMsgItem, newItem: PublicChatMsgItem): Boolean =
        oldItem.msgId == newItem.msgId

    override fun areContentsTheSame(oldItem: PublicChatMsgItem, newItem: PublicChatMsgItem): Boolean =
        oldItem == newItem
}
