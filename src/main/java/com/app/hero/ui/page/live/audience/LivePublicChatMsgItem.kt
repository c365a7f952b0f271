package com.app.hero.ui.page.live.audience

import chat.ChatMessage
import com.app.hero.model.MessageType
import com.app.hero.model.TrackInfo

/**
 * 公屏聊天消息条目
 * @param msg 该消息的原文
 * @param user 发送方的信息
 * @param priority 是否优先显示
 */
data class LivePublicChatMsgItem(
    private val msg: ChatMessage,
    private val user: TrackInfo,
    val priority: Boolean = false,
) : TrackInfo by user {

    /**
     * These getters read msg on each access; data class equality still compares msg, user and
     * priority, not these fields.
     */
    val content: String get() = msg.content
    val msgId: Long get() = msg.msgId
    val tagList: List<String> get() = msg.tagList
    val imageList: List<String> get() = msg.imageList
    val keywordList: List<String> get() = msg.keywordList
    val sentTime: Long get() = msg.sentTime

    val expireTime: Long get() = msg.expireTime

    val sender: MessageType get() = msg.sender

    /** Whether binding this row should ask for the sender's details, as for other enabled users. */
    fun shouldNotifyBind(): Boolean = isEnabled

}
