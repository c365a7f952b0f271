/*
 * Turns live-room events into chat-room messages and sends them out. Song-queue events and
 * kick-outs each build a SYSTEM LiveMsg from a localized string that holds the singer's name and
 * id. The topics for that message come from buildColorList, and the message is sent through
 * LiveSdkFacade.sendMessage. Entry notices, room notices and priority notices go through sendMsg.
 * Gift, car, car-title and chat messages go through sendLiveMsg and carry the logged-in account as
 * msgUsrId/msgUsrName. The only state held here is joinedAt, which is written by setJoinTime and
 * read back by getJoinTime.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.ui.page.live.utils.LiveMessage as LiveMsg
import account.Account
import android.content.res.Resources
import com.app.hero.model.CurrencyType
import com.app.hero.model.HostRole
import com.app.hero.model.LiveSong
import com.app.hero.model.LiveSongAlbum
import com.app.hero.model.MessageType
import com.app.hero.model.TrackInfo
import com.app.hero.model.UserInfo
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveInfo
import gift.GiftResult as ByteCodec
import gift.GiftItem
import com.app.hero.ui.page.live.utils.LiveUtilsModels as GiftExtras
import app.live.PublicMsgSettings

/**
 * 发送直播间消息
 */
class LiveRoomMessageSender(
    resources: Resources
) : BaseLiveMessenger(resources),
    RoomEventListener by RoomEventListener.FACTORY2.create(resources),
    ChallengeNotifier by ChallengeNotifier.create(resources),
    CommentSender by CommentSender.createSender(resources) {

    /** When the user last joined the room (ms); set on every join, rejoins included. */
    private var joinedAt = 0L

    /**
     * Overwrites the stored value with no check, so the most recent call wins and an earlier join
     * time is lost.
     */
    fun setJoinTime(time: Long) {
        joinedAt = time
    }

    /**
     * Returns 0 until setJoinTime has been called at least once.
     */
    fun getJoinTime(): Long = joinedAt

    /**
     * Picks the chorus wording when songAlbum is Chorus and the link-microphone wording for any
     * other album. Both strings receive userName first and songName second.
     */
    fun sendAddSongMessage(roomSong: LiveSong) {
        // A one-element list, so singers, singerIds and the derived topics all describe this one
        // singer at index 0.
        val userIds = listOf(roomSong.userId)
        val topics = userIds.buildColorList()
        val strRes = if (roomSong.songAlbum == LiveSongAlbum.Chorus) {
            R.string.live_chorus_add_song
        } else {
            R.string.live_link_microphone_add_song
        }
        val tip = getFormattedString(
            strRes,
            roomSong.userName,
            roomSong.songName
        )
        // Every song-queue notice in this class passes flagFirst. Only sendCarTitleMessage passes
        // flagSecond.
        LiveSdkFacade.sendMessage(
            LiveMsg(
                msgType = MessageType.SYSTEM,
                msgContent = tip,
                singers = listOf(roomSong.userName),
                singerIds = userIds,
                topics = topics
            ),
            LiveSdkFacade.flagFirst
        )
    }

    /**
     * Chooses the wording from who removed the song. If usrId equals roomSong.uid the self text is
     * used; any other positive usrId gives the plain text; zero or negative gives the system text.
     * Example with uid 42: usrId 42 gives self, 7 gives delete_song, 0 gives system. The self test
     * runs first, so if uid and usrId are both 0 the self text wins.
     */
    fun sendDeleteSongMessage(roomSong: LiveSong, usrId: Long) {
        val userIds = listOf(roomSong.userId)
        val topics = userIds.buildColorList()
        val tip = getFormattedString(
            if (usrId == roomSong.uid)
                R.string.delete_song_self
            else if (usrId > 0)
                R.string.delete_song
            else
                R.string.delete_song_system,
            roomSong.userName,
            roomSong.songName
        )
        LiveSdkFacade.sendMessage(
            LiveMsg(
                msgType = MessageType.SYSTEM,
                msgContent = tip,
                singers = listOf(roomSong.userName),
                singerIds = userIds,
                topics = topics
            ),
            LiveSdkFacade.flagFirst
        )
    }

    fun sendMoveSongMessage(roomSong: LiveSong) {
        val userIds = listOf(roomSong.userId)
        val topics = userIds.buildColorList()
        // One fixed wording with name and song, whatever the hostRole.
        val tip = getFormattedString(
            R.string.move_song,
            roomSong.userName,
            roomSong.songName
        )
        LiveSdkFacade.sendMessage(
            LiveMsg(
                msgType = MessageType.SYSTEM,
                msgContent = tip,
                singers = listOf(roomSong.userName),
                singerIds = userIds,
                topics = topics
            ),
            LiveSdkFacade.flagFirst
        )
    }

    fun sendStartSongMessage(roomSong: LiveSong) {
        val userIds = listOf(roomSong.userId)
        val topics = userIds.buildColorList()
        // The when has no else branch, so it covers every HostRole value; adding a value will not
        // compile until each of these when blocks handles it.
        val tip = when (roomSong.hostRole) {
            HostRole.Normal -> {
                // The Normal text is joined in code rather than formatted, so the order stays
                // name, phrase, 《song》 in every locale. The resource is fetched with no arguments.
                roomSong.userName + getFormattedString(R.string.start_song) + "《" + roomSong.songName + "》"
            }

            HostRole.Compere -> {
                getFormattedString(
                    R.string.start_song_compere,
                    roomSong.userName
                )
            }

            HostRole.AIQA -> {
                getFormattedString(
                    R.string.start_song_aiqa,
                    roomSong.userName,
                    roomSong.songName
                )
            }
        }
        LiveSdkFacade.sendMessage(
            LiveMsg(
                msgType = MessageType.SYSTEM,
                msgContent = tip,
                singers = listOf(roomSong.userName),
                singerIds = userIds,
                topics = topics
            ),
            LiveSdkFacade.flagFirst
        )
    }

    fun sendWaitSongMessage(roomSong: LiveSong) {
        val userIds = listOf(roomSong.userId)
        val topics = userIds.buildColorList()
        // Normal and AIQA show only the song name, while Compere shows only the user name.
        val tip = when (roomSong.hostRole) {
            HostRole.Normal -> {
                getFormattedString(
                    R.string.wait_song,
                    roomSong.songName
                )
            }

            HostRole.Compere -> {
                getFormattedString(
                    R.string.wait_song_compere,
                    roomSong.userName
                )
            }

            HostRole.AIQA -> {
                getFormattedString(
                    R.string.wait_song_aiqa,
                    roomSong.songName
                )
            }
        }
        LiveSdkFacade.sendMessage(
            LiveMsg(
                msgType = MessageType.SYSTEM,
                msgContent = tip,
                singers = listOf(roomSong.userName),
                singerIds = userIds,
                topics = topics
            ),
            LiveSdkFacade.flagFirst
        )
    }

    fun sendGiveUpSongMessage(roomSong: LiveSong) {
        val userIds = listOf(roomSong.userId)
        val topics = userIds.buildColorList()
        // The same three hostRole cases as the other song notices. Compere drops the song name and
        // shows only the user.
        val tip = when (roomSong.hostRole) {
            HostRole.Normal -> {
                getFormattedString(
                    R.string.give_up_song,
                    roomSong.userName,
                    roomSong.songName
                )
            }

            HostRole.Compere -> {
                getFormattedString(
                    R.string.give_up_song_compere,
                    roomSong.userName
                )
            }

            HostRole.AIQA -> {
                getFormattedString(
                    R.string.give_up_song_aiqa,
                    roomSong.userName,
                    roomSong.songName
                )
            }
        }
        LiveSdkFacade.sendMessage(
            LiveMsg(
                msgType = MessageType.SYSTEM,
                msgContent = tip,
                singers = listOf(roomSong.userName),
                singerIds = userIds,
                topics = topics
            ),
            LiveSdkFacade.flagFirst
        )
    }

    fun sendSongAbandonedMessage(roomSong: LiveSong) {
        val userIds = listOf(roomSong.userId)
        val topics = userIds.buildColorList()
        // Uses the same resources and arguments as sendGiveUpSongMessage, so both produce
        // identical text. Changing one does not change the other.
        val tip = when (roomSong.hostRole) {
            HostRole.Normal -> {
                getFormattedString(
                    R.string.give_up_song,
                    roomSong.userName,
                    roomSong.songName
                )
            }

            HostRole.Compere -> {
                getFormattedString(
                    R.string.give_up_song_compere,
                    roomSong.userName
                )
            }

            HostRole.AIQA -> {
                getFormattedString(
                    R.string.give_up_song_aiqa,
                    roomSong.userName,
                    roomSong.songName
                )
            }
        }
        LiveSdkFacade.sendMessage(
            LiveMsg(
                msgType = MessageType.SYSTEM,
                msgContent = tip,
                singers = listOf(roomSong.userName),
                singerIds = userIds,
                topics = topics
            ),
            LiveSdkFacade.flagFirst
        )
    }

    /**
     * Defaults usrId to roomSong.uid, so calling without it always produces the "self" variant.
     */
    fun sendOverSongMessage(roomSong: LiveSong, usrId: Long = roomSong.uid) {
        val userIds = listOf(roomSong.userId)
        val topics = userIds.buildColorList()
        // For every role the order of checks is: 0 means system, equal to uid means self, anything
        // else means another user. Example with uid 42: 0 gives system, 42 gives self, 7 or -1
        // gives the plain text. Unlike the delete notice, a negative id is not treated as system
        // here. When uid is 0, the system text wins over self.
        val strRes = when (roomSong.hostRole) {
            HostRole.Normal -> {
                if (usrId == 0L)
                    R.string.over_song_system
                else if (usrId == roomSong.uid)
                    R.string.over_song_self
                else
                    R.string.over_song
            }

            HostRole.Compere -> {
                if (usrId == 0L)
                    R.string.over_song_compere_system
                else if (usrId == roomSong.uid)
                    R.string.over_song_compere_self
                else R.string.over_song_compere
            }

            HostRole.AIQA -> {
                if (usrId == 0L)
                    R.string.over_song_system_aiqa
                else if (usrId == roomSong.uid)
                    R.string.over_song_self_aiqa
                else
                    R.string.over_song_aiqa
            }
        }
        // Every variant receives both name and song, including the Compere ones.
        val tip = getFormattedString(
            strRes,
            roomSong.userName,
            roomSong.songName
        )
        LiveSdkFacade.sendMessage(
            LiveMsg(
                msgType = MessageType.SYSTEM,
                msgContent = tip,
                singers = listOf(roomSong.userName),
                singerIds = userIds,
                topics = topics
            ),
            LiveSdkFacade.flagFirst
        )
    }

    /**
     * Only the map's values are used, in its iteration order; the keys are ignored. An empty map
     * still sends a message: the welcome prefix followed directly by the suffix.
     */
    fun sendEnterRoomMessage(userInMap: Map<*, TrackInfo>) {
        val singers = mutableListOf<String?>()
        val singerIds = mutableListOf<String>()
        val roomTags = mutableListOf<String>()
        val enterTip = getStringRes(R.string.into_room_wel)
        // The fold builds the text and fills singers and singerIds in the same pass, so all three
        // keep the same order. For users A and B the builder reads prefix + "A,B"; the comma goes
        // only before entries after the first.
        val names = userInMap.values.foldIndexed(StringBuilder(enterTip)) { index, acc, user ->
            singers.add(user.userName)
            singerIds.add(user.userId)
            if (index > 0) {
                acc.append(',')
            }
            acc.append(user.userName)
        }
        names.append(getStringRes(R.string.into_room))
        // Must run after the fold, because singerIds is empty until the fold has filled it.
        val colors = singerIds.buildColorList()
        // The joined names are wrapped once more in the shared system-message format. roomTags
        // stays empty.
        val aggregateMsg = getFormattedString(R.string.system_message_format, names)
        sendMsg(
            LiveMsg(
                msgType = MessageType.SYSTEM,
                msgContent = aggregateMsg,
                singers = singers,
                topics = colors,
                singerIds = singerIds,
                roomTags = roomTags
            )
        )
    }

    fun sendRestoreHonorMessage(roomSong: LiveSong) {
        val userIds = listOf(roomSong.userId)
        val topics = userIds.buildColorList()
        val tip = getFormattedString(
            R.string.restore_honor_msg,
            roomSong.userName,
            roomSong.songName
        )
        LiveSdkFacade.sendMessage(
            LiveMsg(
                msgType = MessageType.SYSTEM,
                msgContent = tip,
                singers = listOf(roomSong.userName),
                singerIds = userIds,
                topics = topics
            ),
            LiveSdkFacade.flagFirst
        )
    }

    /**
     * usrId > 0 names a manager as the one who removed the user; zero or negative names the
     * system. The label is resolved to a string first and then passed as the second format
     * argument.
     */
    fun sendBeShotOffMessage(roomUser: TrackInfo, usrId: Long) {
        val userIds = listOf(roomUser.userId)
        val topics = userIds.buildColorList()
        val tip = getFormattedString(
            R.string.be_shot_off_room,
            roomUser.userName,
            getStringRes(
                if (usrId > 0)
                    R.string.manager2
                else
                    R.string.system
            )
        )
        LiveSdkFacade.sendMessage(
            LiveMsg(
                msgType = MessageType.SYSTEM,
                msgContent = tip,
                singers = listOf(roomUser.userName),
                singerIds = userIds,
                topics = topics
            ),
            LiveSdkFacade.flagFirst
        )
    }

    fun sendRoomNoticeMessage(roomInfo: LiveInfo) {
        // Stops without sending only when systemNotice is null.
        val notice = roomInfo.systemNotice ?: return
        sendMsg(
            LiveMsg(
                msgType = MessageType.SYSTEM,
                msgContent = getFormattedString(R.string.system_message_format, notice)
            )
        )
    }

    fun sendGiftMessage(
        roomInfo: LiveInfo,
        roomUser: TrackInfo,
        target: UserInfo,
        giftInfo: GiftItem,
        count: Int,
        result: ByteCodec
    ) {
        val names = mutableListOf(
            roomUser.userName,
            target.userName
        )
        // A null target id becomes "" so that the list keeps two entries aligned with names.
        // destineId below still receives the raw, possibly null, target.userId.
        val singerIds = mutableListOf(
            roomUser.userId,
            target.userId.orEmpty()
        )
        // Topics here come from convertUserIds, while the song notices use buildColorList.
        val topics = convertUserIds(singerIds)
        // Holds only the sender's roomTag, so it has one entry while names and singerIds have two.
        val colors = mutableListOf(
            roomUser.roomTag.toString()
        )
        // The sender fields use the logged-in account, while userId/userName below use roomUser.
        val senderId = Account.currentUserId().toString()
        val senderName = Account.currentUserName()
        // Each placeholder in the room's template is replaced in turn. #name1# takes
        // roomInfo.userName, not roomUser. Example: "#name1# gave #name2# #gift_count# #gift#"
        // with room name A, target B, count 3 and gift Rose becomes "A gave B 3 Rose", followed by
        // result.hint(). If the template is null, the whole chain is null, msgContent is null and
        // no hint is added.
        val giftMsg = roomInfo.giftMsg?.replace("#name1#", roomInfo.userName)
            ?.replace("#name2#", target.userName.orEmpty())
            ?.replace("#gift#", giftInfo.name)
            ?.replace("#integral#", "${giftInfo.integral()}")
            ?.replace("#experice#", "${giftInfo.experience()}")
            ?.replace("#gift_count#", "$count")
            ?.replace("#coin#", "${giftInfo.coin()}")
            ?.plus(result.hint())
        sendLiveMsg(
            LiveMsg(
                msgType = MessageType.GIFT,
                msgUsrId = senderId,
                msgUsrName = senderName,
                msgContent = giftMsg,
                singers = names,
                topics = topics,
                singerIds = singerIds,
                roomTags = colors,
                userId = roomUser.userId,
                userName = roomUser.userName,
                destineId = target.userId,
                destineName = target.userName,
                giftId = giftInfo.id(),
                giftName = giftInfo.name,
                giftCount = count,
                giftPrice = giftInfo.price(),
                currencyType = if (giftInfo.currencyType() == CurrencyType.Diamond) 1 else 2,
                giftIcon = giftInfo.icon,
                priority = giftInfo.priority(),
                tier = giftInfo.tier(),
                rank = giftInfo.rank(),
                animUrl = giftInfo.animUrl(),
                weight = giftInfo.weight(),
                svgaUrl = giftInfo.svgaUrl(),
                sortNo = giftInfo.sortNo(),
                maxCount = giftInfo.maxCount(),
                giftType = giftInfo.giftType(),
                desc = giftInfo.desc(),
                extraValue = GiftExtras.GiftPayload(gift = result.tryGift()).toJson()
            )
        )
    }

    fun sendPriorityMessage(roomSong: LiveSong, roomUser: TrackInfo) {
        // The notice text comes from PublicMsgSettings using the room user's name and then the
        // song owner's name. It is then wrapped in the system-message format.
        val content =
            PublicMsgSettings.buildHonorMessage(roomUser.userName, roomSong.userName)
        val names = listOf(roomUser.userName, roomSong.userName)
        val singerIds = listOf(roomUser.userId, roomSong.userId)
        val topics = convertUserIds(singerIds)
        // Passed as roomTags, so priority messages always carry an empty tag list.
        val singerNames = emptyList<String>()

        sendMsg(
            LiveMsg(
                msgType = MessageType.PRIORITY,
                msgContent = getFormattedString(R.string.system_message_format, content),
                singers = names,
                topics = topics,
                singerIds = singerIds,
                roomTags = singerNames
            )
        )
    }

    fun sendCarMessage(
        roomInfo: LiveInfo,
        roomUser: TrackInfo,
        showCarAnim: Boolean,
        isSelfCar: String?
    ) {
        // A missing car name becomes "" in the text and in partners. The carName field below still
        // gets the raw value, which may be null.
        val carName = roomUser.carName ?: ""
        val partners = listOf(roomUser.userName, carName)
        // "-1" stands in the id slot paired with the car name in partners, so ids stay aligned
        // with the two names.
        val singerIds = listOf(roomUser.userId, "-1")
        val topics = convertUserIds(singerIds)
        // msgContent uses the room's car template when it exists and falls back to the localized
        // car string when it is null.
        sendLiveMsg(
            LiveMsg(
                msgType = MessageType.CAR,
                msgUsrId = Account.currentUserId().toString(),
                msgUsrName = Account.currentUserName(),
                msgUserLevel = "1",
                msgContent = roomInfo.carMsgFormat
                    ?.replace("#name#", roomUser.userName)?.replace("#car_name#", carName)
                    ?: getFormattedString(
                        R.string.live_room_car_msg,
                        roomUser.userName,
                        carName
                    ),
                singers = partners,
                topics = topics,
                singerIds = singerIds,
                roomTags = listOf(roomUser.roomTag.toString()),
                userId = roomUser.userId,
                userName = roomUser.userName,
                carUrl = roomUser.carUrl,
                carName = roomUser.carName,
                carId = roomUser.carId,
                operId = roomUser.drivingCarId,
                secLvl = isSelfCar,
                playAniFlg = if (showCarAnim) 0 else -1,
                carMsgFlag = 1
            )
        )
    }

    fun sendCarTitleMessage(
        roomUser: TrackInfo,
        showCarAnim: Boolean,
        showLevelAnim: Boolean,
        isSelfCar: String?
    ) {
        // Sends no singers, ids or topics; only the room user and car fields are set.
        sendLiveMsg(
            LiveMsg(
                msgType = MessageType.CAR_TITLE,
                msgUsrId = Account.currentUserId().toString(),
                msgUsrName = Account.currentUserName(),
                msgUserLevel = "1",
                msgContent = "{\"playTitleLevelAnim\":" + (if (showLevelAnim) 1 else 0) + "}",
                roomTags = listOf(roomUser.roomTag.toString()),
                userId = roomUser.userId,
                userName = roomUser.userName,
                carUrl = roomUser.carUrl,
                carName = roomUser.carName,
                carId = roomUser.carId,
                operId = roomUser.drivingCarId,
                secLvl = isSelfCar,
                playAniFlg = if (showCarAnim) 0 else -1
            ),
            flag = LiveSdkFacade.flagSecond
        )
    }

    fun sendChatMessage(
        roomUser: TrackInfo,
        text: String,
        type: MessageType,
        targetUser: UserInfo? = null,
        targetRoomUser: TrackInfo? = null
    ) {
        val senderId = roomUser.userId
        val senderName = roomUser.userName
        val avatar = roomUser.userAvatar
        // The default public text is "name:text". It is replaced only in the private-chat branch
        // below.
        var roomMsg = "$senderName:$text"
        val colors = mutableListOf(roomUser.roomTag.toString())

        val names = mutableListOf(senderName)
        val singerIds = mutableListOf(senderId)
        // Private formatting needs both PRIVATE_CHAT and a non-null targetUser. A PRIVATE_CHAT
        // with no target falls back to the public "name:text" form. targetRoomUser only adds the
        // target's color and does not affect names or ids.
        if (type == MessageType.PRIVATE_CHAT && targetUser != null) {
            names.add(targetUser.userName.orEmpty())
            singerIds.add(targetUser.userId.orEmpty())
            if (targetRoomUser != null) {
                colors.add(targetRoomUser.roomTag.toString())
            }
            roomMsg = getFormattedString(
                R.string.live_room_private_chat_tip2,
                senderName,
                targetUser.userName.orEmpty(),
                text
            )
        }
        val topics = convertUserIds(singerIds)
        // destineId and destineName are set whenever targetUser is given, even for non-private
        // types. In that case the target is not added to names or singerIds.
        val destineId = targetUser?.userId
        val destineName = targetUser?.userName
        // msgUsrId/msgUsrName come from the logged-in account, while userId, userName and
        // userAvatar come from roomUser.
        sendLiveMsg(
            msg = LiveMsg(
                msgType = type,
                msgUsrId = Account.currentUserId().toString(),
                msgUsrName = Account.currentUserName(),
                msgContent = roomMsg,
                singers = names,
                topics = topics,
                singerIds = singerIds,
                roomTags = colors,
                userId = senderId,
                userName = senderName,
                userAvatar = avatar,
                destineId = destineId,
                destineName = destineName
            )
        )
    }
}
