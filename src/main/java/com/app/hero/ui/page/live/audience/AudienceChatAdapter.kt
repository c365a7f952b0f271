/*
 * Renders public chat messages in a RecyclerView and sends the taps inside each row back to a
 * Listener. onCreateItemViewHolder styles each new row once, based on the ChatStyle given at
 * construction. onBindItem then passes the row to bindData along with the shared glide, style,
 * fontScale and compact values. Changing fontScale or compact rebinds every row. Click callbacks
 * look up the message by adapter position or by the payload extra before they call the listener.
 */
package com.app.hero.ui.page.live.audience

import adapter.BaseItemAdapter
import adapter.ItemClickDelegate
import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.app.hero.model.GiftInfo
import com.app.hero.model.MessageType
import com.app.hero.model.RecUser
import com.app.hero.model.UserInfo
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.RoomUser
import com.bumptech.glide.RequestManager
import app.live.gift3.FontScaler
import app.live.binding.PublicMessageBinding
import app.coroutine.toLongOrZero
import app.adapter.BindingViewHolder
import app.dimens.dpToPx
import text.KeywordSpan
import widget.inflater

internal class AudienceChatAdapter(
    private val glide: RequestManager,
    private val style: ChatStyle,
    private val listener: Listener
) : BaseItemAdapter<PublicChatMsgItem, BindingViewHolder<PublicMessageBinding>>(ChatMsgDiffCallback),
    ItemClickDelegate.OnItemClickListener, KeywordSpan.SpanClickListener, FontScaler {

    /**
     * Read by every bindData call, so a change only shows once setCompact rebinds all rows.
     */
    private var compact = false

    @SuppressLint("NotifyDataSetChanged")
    fun setCompact(value: Boolean) {
        this.compact = value
        // The flag changes how every visible row looks even though no item changed, so diffing
        // would find nothing to update and a full refresh is needed.
        notifyDataSetChanged()
    }

    var fontScale = 1f
        /**
         * On the JVM this setter would have the same signature as the setFontScale(Float) override
         * below, so it gets another name.
         */
        @JvmName("updateFontScale")
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun setFontScale(scale: Float) {
        // Goes through the property setter so that FontScaler changes also rebind every row.
        fontScale = scale
    }

    override fun onCommandClick(view: View, cmd: String, extra: Any?) {
        // cmd 格式为 uid|name
        val items = cmd.split("|")
        // For example, "1024|Ann" gives uid "1024" and name "Ann", and a message is sent only when
        // the uid is all digits.
        val uid = items[0]
        val name = items[1]
        if (TextUtils.isDigitsOnly(uid)) {
            listener.onChatMessageSend(RecUser(uid, name))
        }
    }

    override fun onUserClick(view: View, position: Int) {
        // The position may no longer be valid by the time the click arrives, and then the click is
        // dropped.
        val message = getItemOrNull(position) ?: return
        toAvatarUser(message)?.let {
            listener.onUserSelected(it)
        }
    }

    override fun onUserIdentityClick(view: View, position: Int) {
        val message = getItemOrNull(position) ?: return
        when (view.id) {
            // Only avatar and name taps are forwarded, and taps on any other view id are ignored.
            R.id.user_avatar, R.id.user_name -> listener.onUserClicked(message)
        }
    }

    override fun onBindItem(
        holder: BindingViewHolder<PublicMessageBinding>,
        viewType: Int,
        item: PublicChatMsgItem,
        position: Int,
        payload: Any?
    ) {
        if (item.shouldNotifyBind()) {
            // This runs before the views are bound and only when the item asks for it.
            listener.onUserBound(item.uid)
        }
        holder.binding.bindData(
            item,
            glide,
            style,
            fontScale,
            compact,
            holder, this
        )
    }

    override fun onPayloadClick(view: View, cmd: String, extra: Any?) {
        val item = extra as? PublicChatMsgItem ?: return
        // A CAR message with cmd "-1" asks for a gift and passes the item's expireTime as text in
        // the first argument.
        if (item.sender == MessageType.CAR && cmd == "-1") {
            listener.onGiftRequested(item.expireTime.toString(), item)
        } else if (TextUtils.isDigitsOnly(cmd)) {
            // Any other all-digit cmd is taken as a user id and wrapped in a RoomUser.
            listener.onUserClicked(RoomUser(cmd.toLongOrZero()))
        } else {
            toAvatarUser(item)?.let {
                listener.onUserSelected(it)
            }
        }
    }

    interface Listener : AudienceEvents {
        fun onUserSelected(user: UserInfo)
        fun onGiftRequested(userId: String, info: GiftInfo)
        fun onChatMessageSend(user: UserInfo)
    }

    override fun onCreateItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BindingViewHolder<PublicMessageBinding> {
        val binding = PublicMessageBinding.inflate(parent.inflater, parent, false)
        // The style is fixed for the adapter's lifetime, so padding, background and avatar
        // visibility are set once per holder and not on each bind.
        if (style == ChatStyle.withAvatar()) {
            val padding = parent.context.dpToPx(7.5f)
            binding.content.setPadding(padding, padding, padding, padding)
            binding.content.setBackgroundResource(R.drawable.live_background_13)
        } else {
            binding.userAvatar.visibility = View.GONE
        }
        // The adapter itself handles clicks from this holder.
        return BindingViewHolder(binding, this)
    }
}
