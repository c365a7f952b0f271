/*
 * Handles room messages on two paths. sendComment builds an AI_QA live message from a room user's
 * id, name, level and avatar and sends it to the given user ids. invoke strips sender and
 * private-chat prefixes from an incoming message's content, drops matching leading keyword
 * entries, swaps role key colors, and saves the result as a ChatMessage through liveDao. The
 * keyword, color and link lists are treated as index-aligned, so every removal hits all three at
 * position 0.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.ui.page.live.utils.LiveMessage as LiveMsg
import chat.ChatMessage
import com.app.hero.model.MessageType
import com.app.hero.ui.R
import android.content.res.Resources
import audio.AudioMixer
import com.app.hero.model.TrackInfo

/**
 * 整理房间消息内容并保存到本地
 */
class RoomMessageSender(
    resources: Resources
) : BaseLiveMessenger(resources), CommentSender {
    override fun sendComment(roomUser: TrackInfo, text: String, userIds: List<Long>, currTime: Float) {
        val id = roomUser.userId
        val name = roomUser.userName
        val level = roomUser.level.toString()
        val face = roomUser.userAvatar
        val cardList1= mutableListOf<String?>()
        cardList1.add(name)
        val cardList2= mutableListOf<String?>()
        cardList2.add(id)
        val cardList3= mutableListOf<String?>()
        cardList3.add(level)
        // The converted id list goes into the message as cardList2, while the raw id list and the
        // level list go in as cardList3 and cardList4.
        val cardList4= convertUserIds(cardList2)
        // sendId is currTime times 1000, truncated to a Long; for example, 1.5f gives 1500.
        val msg = LiveMsg(
            msgType = MessageType.AI_QA,
            roomId = AudioMixer.roomId().toString(),
            anchorId = AudioMixer.anchorId(),
            content = text,
            cardList1 = cardList1,
            cardList2 = cardList4,
            cardList3 = cardList2,
            cardList4 = cardList3,
            giftTo =id,
            giftToUserName = name,
            giftToUserAvatar = face,
            sendId = (currTime * 1000).toLong()
        )
        // The spread operator passes every target user id as a separate vararg element.
        sendLiveMsg(msg, tgtIds = *userIds.toLongArray())
    }

    suspend operator fun invoke(sdk: OkeLiveSdk, msg: LiveMsg) {
        // Copies are taken so that removals below leave msg's own lists untouched; a null list
        // stays null and every removal on it is skipped.
        val keyArrays = msg.keyArrays?.toMutableList()
        val keyColorArrays = msg.keyColorArrays?.toMutableList()
        val keyLinkArrays = msg.keyLinkArrays?.toMutableList()

        // 内容为空时原样保留
        val content = msg.content?.takeIf { it.isNotEmpty() }?.let {
            when (msg.type) {
                // System messages drop every match of the pattern resource, used as a regex.
                MessageType.SYSTEM -> it.replace(
                    sdk.context.getString(R.string.system_message_pattern).toRegex(),
                    ""
                )

                else -> StringBuilder(it).apply {
                    val sendUserName = msg.sendUserName
                    if (!sendUserName.isNullOrEmpty()) {
                        // For example, sender "Amy" with content "Amy:hi" leaves "hi".
                        val namePrefix = "$sendUserName:"
                        if (startsWith(namePrefix)) {
                            delete(0, namePrefix.length)
                        }
                        if (msg.type == MessageType.PRIVATE_CHAT && !msg.rcvUserName.isNullOrEmpty()) {
                            if (msg.isPrivate) {
                                // The empty last argument yields only the leading part of the tip,
                                // so it can match as a prefix of the content.
                                val tip = sdk.context.getString(
                                    R.string.live_room_private_chat_tip2,
                                    msg.sendUserName,
                                    msg.rcvUserName,
                                    ""
                                )
                                if (startsWith(tip)) {
                                    delete(0, tip.length)
                                    // 去掉用户名
                                    listOf(msg.sendUserName, msg.rcvUserName).forEach { name ->
                                        if (keyArrays?.firstOrNull() == name) {
                                            keyArrays?.removeAt(0)
                                            keyColorArrays?.removeAt(0)
                                            keyLinkArrays?.removeAt(0)
                                        }
                                    }
                                    // 添加 私聊 前缀
                                    insert(0, sdk.context.getString(R.string.live_room_private_chat_tip4))
                                }
                            } else {
                                // Non-private chats strip the bare sender name without a colon,
                                // and drop the first keyword entry only if it equals the sender.
                                if (startsWith(sendUserName)) {
                                    delete(0, sendUserName.length)
                                    if (keyArrays?.firstOrNull() == msg.sendUserName) {
                                        keyArrays?.removeAt(0)
                                        keyColorArrays?.removeAt(0)
                                        keyLinkArrays?.removeAt(0)
                                    }
                                }
                            }
                        }
                    }
                }.toString()
            }
        } ?: msg.content

        val liveRoom = sdk.getRoomId()
        val msgType = msg.type
        val arrays = keyArrays
        // Manager and member role key colors become fixed pipe-separated values; any other entry
        // passes through as is.
        val colorArrays = keyColorArrays?.map {
            when (it) {
                UserRole.ManagerRole.keyColor -> "237|72|84"
                UserRole.MemberRole.keyColor -> "74|149|252"
                else -> it
            }
        }
        val linkArrays = keyLinkArrays
        val user = msg.sendUserName
        val url = msg.carUrl
        val name = msg.carName
        val carlevel = msg.carId
        val carId = msg.drivingCarId
        // A missing or non-numeric sender or receiver id is stored as 0.
        val uid = msg.sendUserId?.toLongOrNull() ?: 0L
        val targetId = msg.rcvUserId?.toLongOrNull() ?: 0L

        val chatMsg = ChatMessage(
            roomUid = liveRoom,
            msgType = msgType,
            msgContent = content,
            arrayKeys = arrays,
            colorKeys = colorArrays,
            linkKeys = linkArrays,
            userName = user,
            carUrl = url,
            carName = name,
            carLevel = carlevel,
            carId = carId,
            userId = uid,
            targetUserId = targetId
        )
        // The message is saved as a one-element array.
        sdk.liveDao.saveUsers(arrayOf(chatMsg))
    }
}
