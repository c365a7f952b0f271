package com.app.hero.ui.page.live.audience

import app.live.binding.PublicMessageBinding
import com.bumptech.glide.RequestManager

/** Shows one public chat message in a message row, in the standard chat style. */
fun PublicMessageBinding.bindChatMessage(item: PublicChatMsgItem, glide: RequestManager) =
    bindData(item, glide)
