package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import audio.AudioMixer
import com.app.hero.model.MessageType
import com.app.hero.model.TrackInfo

/**
 * Sends a comment as an AI_QA live message, addressed only to the given user ids. Each card list
 * carries a single entry taken from the sender's track info.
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
        val cardList4= convertUserIds(cardList2)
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
        sendLiveMsg(msg, tgtIds = *userIds.toLongArray())
    }
}
