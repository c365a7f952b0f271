package com.app.hero.ui.page.live.utils

import com.app.hero.model.MessageType
import com.app.hero.model.TrackInfo
import com.google.gson.JsonParser

/**
 * Builds a [LiveMessage] from the argument names the room's message senders use: the key lists
 * are the names shown highlighted ([singers]), their colours ([topics]), the ids they link to
 * ([singerIds]) and the users' room tags ([roomTags]). The sender is the msgUsr* user, or else
 * the userId/userName one; the destine* user is the receiver. [extraValue] is a JSON text.
 */
fun LiveMessage(
    msgType: MessageType,
    msgContent: String? = null,
    singers: List<String?>? = null,
    topics: List<String?>? = null,
    singerIds: List<String?>? = null,
    roomTags: List<String?>? = null,
    msgUsrId: String? = null,
    msgUsrName: String? = null,
    userId: String? = null,
    userName: String? = null,
    userAvatar: String? = null,
    destineId: String? = null,
    destineName: String? = null,
    giftId: Int? = null,
    giftName: String? = null,
    giftCount: Int? = null,
    giftIcon: String? = null,
    svgaUrl: String? = null,
    extraValue: String? = null,
    carUrl: String? = null,
    carName: String? = null,
    carId: String? = null,
    operId: String? = null,
    secLvl: String? = null,
    carMsgFlag: Int? = null,
): LiveMessage = LiveMessage(
    type = msgType,
    content = msgContent,
    keyArrays = singers?.map { it.orEmpty() },
    keyColorArrays = topics?.map { it.orEmpty() },
    keyLinkArrays = singerIds?.map { it.orEmpty() },
    levelArrays = roomTags?.map { it.orEmpty() },
    sendUserId = msgUsrId ?: userId,
    sendUserName = msgUsrName ?: userName,
    sendUserIcon = userAvatar,
    rcvUserId = destineId,
    rcvUserName = destineName,
    giftId = giftId,
    giftName = giftName,
    giftCount = giftCount,
    giftUrl = giftIcon,
    giftAnimDataUrl = svgaUrl,
    otherMsgElement = extraValue?.let { JsonParser.parseString(it) },
    carUrl = carUrl,
    carName = carName,
    carId = carId,
    drivingCarId = operId,
    isSelfCar = secLvl,
    newCarMsg = carMsgFlag,
)

/** A room user's entry in a message's [roomTags] (userlvArrays): their room level. */
val TrackInfo.roomTag: Int
    get() = userLevel
