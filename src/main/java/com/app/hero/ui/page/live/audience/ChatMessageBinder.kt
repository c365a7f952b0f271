/*
 * Fills one public chat row from a PublicChatMsgItem. bindData sets the click targets, avatar,
 * level badge, role label and name color, then builds the message text. Substrings of the content
 * listed in tagList get colors from imageList and click spans from keywordList, matched by index,
 * before TextUtil.render produces the shown text. Private helpers decide whether a row counts as a
 * system message, which avatar source to load, and which user id a private chat points to.
 */
package com.app.hero.ui.page.live.audience

import app.ids.CurrentUser
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.app.hero.model.TrackInfo as LiveUser
import com.app.hero.model.MessageType
import com.app.hero.model.RecUser
import com.app.hero.model.UserInfo
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.UserRole
import com.bumptech.glide.RequestManager
import text.KeywordSpan
import text.UserClickSpan
import common.bindRole
import common.loadAvatar
import common.bindLevel as loadLevelIcon
import app.live.binding.PublicMessageBinding
import text.TextUtil

fun PublicMessageBinding.bindData(
    item: PublicChatMsgItem,
    glide: RequestManager,
    style: ChatStyle = ChatStyle.standard(),
    fontScale: Float = 1f,
    isShowLightTheme: Boolean = false,
    viewClickListener: View.OnClickListener? = null,
    spanClickListener: KeywordSpan.SpanClickListener? = null
) {

    // Only private chat rows show text1 and make the whole row clickable. Other rows set the root
    // listener to null, clearing any listener set by an earlier bind.
    val privateChat = item.sender == MessageType.PRIVATE_CHAT
    text1.isVisible = privateChat
    root.setOnClickListener(if (privateChat) viewClickListener else null)

    // System messages get no listener on the name or the avatar.
    val userClickListener = if (item.isSystemMessage) null else viewClickListener
    tvUserName.setOnClickListener(userClickListener)

    // The avatar is shown only when style equals ChatStyle.withAvatar(), and the item itself is
    // the receiver of loadAvatar.
    userAvatar.isVisible = style == ChatStyle.withAvatar()
    if (userAvatar.isVisible) {
        item.loadAvatar(glide, userAvatar, item.avatar, showBorder = false)
        userAvatar.setOnClickListener(userClickListener)
    }

    bindLevelBadge(item, glide, userLevel)
    val role = bindUserRole(item, userRole)
    tvUserName.text = item.userName
    // Non-members get their own color whatever the style. Members get the opaque shade in the
    // standard style and the same RGB at lower alpha in any other style.
    val colorCode: Int = when {
        role.isNotMember -> 0xFFED485C.toInt()
        style == ChatStyle.standard() -> 0xFFFFE9C3.toInt()
        else -> 0x99FFE9C3.toInt()
    }
    tvUserName.setTextColor(colorCode)
    // On the light theme, system rows override the chosen color with white.
    if (item.sender == MessageType.SYSTEM && isShowLightTheme) {
        tvUserName.setTextColor(Color.WHITE)
    }
    // For example, a fontScale of 1.5 gives 24 for priority rows and 21 for the rest.
    tvContent.textSize = if (item.priority) 16f * fontScale else 14f * fontScale

    val ssb = SpannableStringBuilder()
    val tags = item.tagList
    val hexColor = item.imageList
    val userIds = item.keywordList
    val content = item.content
    if (!content.isNullOrEmpty()) {
        ssb.append(content)
        // Tags are searched in order, each from the end of the previous match. For content "Hi Tom
        // and Ann" with tags ["Tom", "Ann"], the matches are 3..6 and then 11..14. A tag that is
        // not found leaves startIndex at -1, so the next search starts again from the beginning of
        // content.
        if (tags != null && hexColor != null) {
            var startIndex = 0
            for ((index, text) in tags.withIndex()) {
                if (text == null) continue
                startIndex = content.indexOf(text, startIndex)
                if (startIndex < 0) continue
                val endIndex = startIndex + text.length
                // An empty tag matches at startIndex with zero length and is skipped without
                // moving startIndex.
                if (endIndex <= startIndex) continue

                // A tag with no color entry, or with fewer than three parts, gets no span at all
                // but still moves startIndex past its match.
                if (index < hexColor.size) {
                    // each entry holds the color as "r|g|b"
                    val rgbSplit = hexColor[index].split("|")
                    if (rgbSplit.size >= 3) {
                        // Parts that do not parse fall back to 255, so "10|x|30" becomes rgb(10,
                        // 255, 30).
                        val r = rgbSplit[0].toIntOrNull() ?: 255
                        val g = rgbSplit[1].toIntOrNull() ?: 255
                        val b = rgbSplit[2].toIntOrNull() ?: 255
                        val finalColor = Color.argb(255, r, g, b)
                        if (item.sender == MessageType.SYSTEM && isShowLightTheme) {
                            ssb.setSpan(ForegroundColorSpan(Color.WHITE), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        } else {
                            ssb.setSpan(ForegroundColorSpan(finalColor), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }

                        val userId = userIds?.getOrNull(index)
                        if (userId != null) {
                            // A KeywordSpan, keyed as userId plus "|" plus the tag text, is used
                            // only when the id is neither "-1" nor the current user's id.
                            // Otherwise a UserClickSpan is used. In both cases the listener may be
                            // null.
                            val span = if (userId != "-1" && !CurrentUser.isSelfId(userId)) {
                                KeywordSpan(
                                    userId = userId,
                                    keyword = userId + "|" + text,
                                    clickListener = spanClickListener,
                                    item = item
                                )
                            } else {
                                UserClickSpan(
                                    userId = userId,
                                    clickListener = spanClickListener,
                                    item = item
                                )
                            }
                            ssb.setSpan(span, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                }
                startIndex = endIndex
            }
        }

    }
    // Null or empty content gives an empty SpannedString, which is still passed to
    // TextUtil.render.
    val spanned = SpannedString(ssb)
    tvContent.text = TextUtil.render(
        tvContent.context,
        tvContent, spanned
    )
}

private fun bindLevelBadge(item: PublicChatMsgItem, glide: RequestManager, view: ImageView) {
    // The cast to LiveUser runs only for non-system items.
    view.isVisible = !item.isSystemMessage
    if (view.isVisible) {
        (item as LiveUser).loadLevelIcon(glide, view)
    }
}

private fun bindUserRole(item: PublicChatMsgItem, view: TextView): UserRole {
    view.isVisible = !item.isSystemMessage
    return if (item.isSystemMessage) UserRole.MemberRole else (item as LiveUser).bindRole(view)
}

/**
 * Any item whose expireTime is 0 counts as a system message, whatever its sender.
 */
private val PublicChatMsgItem.isSystemMessage: Boolean
    get() = sender == MessageType.SYSTEM || expireTime == 0L

fun toAvatarUser(item: PublicChatMsgItem): UserInfo? = item.chatUser

private val PublicChatMsgItem.chatUser: UserInfo?
    get() = if (sender == MessageType.PRIVATE_CHAT) {
        // If CurrentUser.isSelf accepts expireTime, the id is taken from sentTime, otherwise from
        // expireTime. The user is built with an empty name and an empty head URL.
        val uid = if (CurrentUser.isSelf(expireTime)) {
            sentTime
        } else {
            expireTime
        }
        RecUser(id = uid.toString(), name = "", headUrl = "")
    } else {
        null
    }

private val PublicChatMsgItem.avatar: Any?
    get() = if (isSystemMessage)
        /**
         * System rows load a bundled drawable, and all other rows load the item's userAvatar.
         */
        R.drawable.system_message
    else
        userAvatar
