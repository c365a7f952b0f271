/*
 * Builds a system chat message about a challenge result for a room song's singer and sends it
 * through LiveSdkFacade. The room's gift type picks the text and its arguments. The singer's name
 * is marked as a key, colored and linked by user id.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import com.app.hero.model.GiftType
import com.app.hero.model.LiveSong
import com.app.hero.model.MessageType
import com.app.hero.ui.R
import com.app.hero.ui.page.live.RoomDataProvider

internal class ChallengeNotifierImpl(resources: Resources) : BaseLiveMessenger(resources),
    ChallengeNotifier {
    override fun notifyResult(
        challenge: RoomDataProvider,
        roomSong: LiveSong,
        completion: Int
    ) {
        // The name list and the id list each hold one item, so key, color and link line up by
        // index.
        val userNames = listOf(roomSong.userName)
        val userIds = listOf(roomSong.userId)

        // Used as an expression, the when must cover every GiftType value, so a new type needs a
        // branch here.
        val message = when (challenge.roomInfo) {
            // Completion is raised to at least seatCount: completion 3 with seatCount 5 prints
            // "5".
            GiftType.Time -> {
                getFormattedString(
                    R.string.live_challenge_fail_no_time,
                    roomSong.userName,
                    completion.coerceAtLeast(challenge.seatCount).toString()
                )
            }

            GiftType.GiftPercent, GiftType.GiftCount -> {
                // GiftPercent appends a percent sign to onlineCount, for example 80 gives "80%";
                // GiftCount appends the localized single unit instead.
                val param = "${challenge.onlineCount}" + if (challenge.roomInfo == GiftType.GiftPercent) "%" else getStringRes(
                    R.string.single
                )
                getFormattedString(
                    R.string.live_challenge_fail,
                    challenge.seatCount,
                    roomSong.userName,
                    param
                )
            }
        }

        val liveMessage = LiveMessage(
            type = MessageType.SYSTEM,
            content = message,
            keyArrays = userNames,
            keyColorArrays = userIds.buildColorList(),   // 复用父类
            keyLinkArrays = userIds
        )
        LiveSdkFacade.sendMessage(liveMessage, LiveSdkFacade.flagFirst)
    }
}
