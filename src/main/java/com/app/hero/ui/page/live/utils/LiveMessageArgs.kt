package com.app.hero.ui.page.live.utils

import com.app.hero.model.MessageType
import com.app.hero.model.TrackInfo
import com.google.gson.JsonElement
import app.gift.GiftMsg
import com.app.hero.model.GsonProvider

/**
 * Builds a [LiveMessage] from the argument names the room's message senders use: the key lists
 * are the names shown highlighted ([singers]), their colours ([topics]), the ids they link to
 * ([singerIds]) and the users' room tags ([roomTags]). The sender is the msgUsr* user, or else
 * the userId/userName one; the destine* user is the receiver. [extraValue] is the message's extra JSON.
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
    extraValue: JsonElement? = null,
    carUrl: String? = null,
    carName: String? = null,
    carId: String? = null,
    operId: String? = null,
    secLvl: String? = null,
    carMsgFlag: Int? = null,
    msgUserLevel: String? = null,
    playAniFlg: Int? = null,
    giftPrice: Int? = null,
    currencyType: Int? = null,
    priority: Int? = null,
    tier: Int? = null,
    rank: Int? = null,
    animUrl: String? = null,
    weight: Int? = null,
    sortNo: Int? = null,
    maxCount: Int? = null,
    giftType: Int? = null,
    desc: String? = null,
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
    json = extraValue,
    carUrl = carUrl,
    carName = carName,
    carId = carId,
    drivingCarId = operId,
    isSelfCar = secLvl,
    newCarMsg = carMsgFlag,
    msgUserLevel = msgUserLevel,
    playAniFlg = playAniFlg,
    giftPrice = giftPrice,
    currencyType = currencyType,
    giftPriority = priority,
    giftTier = tier,
    giftRank = rank,
    giftAnimUrl = animUrl,
    giftWeight = weight,
    giftSortNo = sortNo,
    giftMaxCount = maxCount,
    giftType = giftType,
    giftDesc = desc,
)

/**
 * An AI_QA comment in room [roomId] of anchor [anchorId]: the commenter ([giftTo], its name and
 * avatar) is the sender, the card lists are the key lists (names, their colours, the ids they link
 * to, the levels) and [sendId] is the song time in ms the comment was written at.
 */
fun LiveMessage(
    msgType: MessageType,
    roomId: String?,
    anchorId: String?,
    content: String?,
    cardList1: List<String?>?,
    cardList2: List<String?>?,
    cardList3: List<String?>?,
    cardList4: List<String?>?,
    giftTo: String?,
    giftToUserName: String?,
    giftToUserAvatar: String?,
    sendId: Long,
): LiveMessage = LiveMessage(
    type = msgType,
    content = content,
    keyArrays = cardList1?.map { it.orEmpty() },
    keyColorArrays = cardList2?.map { it.orEmpty() },
    keyLinkArrays = cardList3?.map { it.orEmpty() },
    levelArrays = cardList4?.map { it.orEmpty() },
    sendUserId = giftTo,
    sendUserName = giftToUserName,
    sendUserIcon = giftToUserAvatar,
    kliveTime = sendId,
    roomId = roomId,
    anchorId = anchorId,
)

/** A room user's entry in a message's [roomTags] (userlvArrays): their room level. */
val TrackInfo.roomTag: Int
    get() = userLevel

/**
 * A gift message of user [fromId] (name, avatar) for gift [giftId]: its animation (the GiftMsg
 * fields) goes into the gift payload [json] (a LiveUtilsModels.GiftPayload), in place of the
 * payload's own giftMsg; [count] is also the message's gift count.
 */
fun LiveMessage(
    type: MessageType,
    fromId: String?,
    userName: String?,
    avatar: String?,
    giftId: Int?,
    animDur: Float?,
    json: JsonElement?,
    lfStr: String?,
    animNum: Int?,
    count: Int?,
    reward: Int?,
    rewardCount: String?,
    ids: String?,
    animId: String?,
    animStr: String?,
    animNumDur: Float?,
    animType: Int?,
): LiveMessage {
    val animation = GiftMsg(
        ids = ids,
        count = count,
        reward = reward,
        rewardCount = rewardCount,
        lfStr = lfStr,
        animType = animType,
        animDur = animDur,
        animId = animId,
        animStr = animStr,
        animNum = animNum,
        animNumDur = animNumDur,
    )
    val payload = json?.let {
        runCatching { GsonProvider.GSON.fromJson(it, LiveUtilsModels.GiftPayload::class.java) }.getOrNull()
    } ?: LiveUtilsModels.GiftPayload()
    return LiveMessage(
        type = type,
        sendUserId = fromId,
        sendUserName = userName,
        sendUserIcon = avatar,
        giftId = giftId,
        giftCount = count,
        json = payload.copy(giftMsg = animation).toJson(),
    )
}
