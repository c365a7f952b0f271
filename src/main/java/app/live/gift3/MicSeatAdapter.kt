/*
 * Renders a fixed number of mic seats, one per slot up to lmState.maxCount, filling them in order
 * from the current TrackInfo list and showing a sofa placeholder for each empty seat. When the
 * RecyclerView uses a GridLayoutManager, items are built in the larger layout, which also binds a
 * name label and an exit button. Clicks come back through BindingViewHolder into onItemClick: an
 * avatar tap reports the seat's userId to onClick, and the exit button reports the stored uid to
 * onLmExit. setItems and setSofaMode each replace their state and redraw every seat.
 */
package app.live.gift3

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewGroup.MarginLayoutParams
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BindingViewHolder
import app.click.ItemClickDelegate.OnItemClickListener
import app.dimens.dpToPx
import common.bindAvatar as bindAvatarTo
import widget.inflater
import app.live.binding.MicSeatItemBinding
import com.app.hero.model.TrackInfo
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LmState
import com.app.hero.ui.page.live.utils.isInitiator
import com.bumptech.glide.RequestManager

/**
 * onLmExit defaults to a handler that ignores the uid.
 */
class MicSeatAdapter(
    private val glide: RequestManager,
    var lmState: LmState,
    private val onLmExit: (Long) -> Unit = DefaultLongHandler,
    private val onClick: (String?) -> Unit
) : RecyclerView.Adapter<BindingViewHolder<MicSeatItemBinding>>(), OnItemClickListener {
    private var items = emptyList<TrackInfo>()
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<TrackInfo>) {
        this.items = items
        notifyDataSetChanged()
    }

    private var sofaMode = false

    @SuppressLint("NotifyDataSetChanged")
    fun setSofaMode(value: Boolean) {
        sofaMode = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<MicSeatItemBinding> {
        // Treats a grid layout manager as the landscape layout, and casts parent on the assumption
        // that it is a RecyclerView.
        val landscape = (parent as RecyclerView).layoutManager is GridLayoutManager
        val binding = MicSeatItemBinding.inflate(parent.inflater, parent, false)
        val viewHolder = BindingViewHolder(binding, this)
        // In a grid each seat fills its cell's width; otherwise it wraps its content.
        binding.root.layoutParams = MarginLayoutParams(
            if (landscape) MATCH_PARENT else WRAP_CONTENT,
            WRAP_CONTENT
        )
        binding.userAvatar.layoutParams = binding.userAvatar.layoutParams.apply {
            height = parent.context.dpToPx(if (landscape) 60f else 37.5f)
        }
        binding.userAvatar.setOnClickListener(viewHolder)
        binding.userMute.layoutParams = binding.userMute.layoutParams.apply {
            height = parent.context.dpToPx(if (landscape) 20f else 12.5f)
        }
        binding.button1.setOnClickListener(viewHolder)
        // This visibility, set once per holder, decides whether onBindViewHolder fills the name
        // and exit button.
        binding.text1.visibility = if (landscape) View.VISIBLE else View.GONE
        return viewHolder
    }

    /**
     * The count is the seat capacity, not the list size. With 2 tracks and maxCount 4, positions 2
     * and 3 are empty seats, and tracks beyond maxCount are never shown.
     */
    override fun getItemCount(): Int = lmState.maxCount

    override fun onBindViewHolder(holder: BindingViewHolder<MicSeatItemBinding>, position: Int) {
        // This is null for an empty seat, which hides the mute icon.
        val item = items.getOrNull(position)
        holder.binding.userMute.isVisible = item != null && lmState.isUserMuted(item.uid)
        when {
            item != null -> item.bindAvatarTo(glide, holder.binding.userAvatar)
            // sofaMode only switches which placeholder icon empty seats use.
            sofaMode -> holder.binding.userAvatar.setImageResource(R.drawable.ic_sofa_2)
            else -> holder.binding.userAvatar.setImageResource(R.drawable.ic_sofa)
        }
        if (holder.binding.text1.isVisible) {
            holder.binding.text1.text = when {
                // An occupied seat shows the user's name. For an empty seat, the initiator sees a
                // seat number (position 0 gives 1) and other users see the apply-to-join text.
                item != null && position < items.size -> item.userName
                lmState.role.isInitiator() -> holder.getString(R.string.link_microphone_seats_format, position + 1)
                else -> holder.getString(R.string.link_microphone_apply_to_join)
            }
            // Only the initiator sees the exit button, and only on an occupied seat. The tag holds
            // the uid that onItemClick reads back.
            holder.binding.button1.isVisible = lmState.role.isInitiator() && item != null
            holder.binding.button1.tag = item?.uid
        }
    }

    override fun onItemClick(view: View, position: Int) {
        when (view.id) {
            // If the tag is not a Long, as on an empty seat, the click is ignored.
            android.R.id.button1 -> onLmExit(view.tag as? Long ?: return)
            // Tapping an empty seat's avatar passes null to onClick.
            R.id.user_avatar -> onClick(items.getOrNull(position)?.userId)
        }
    }

    override fun onItemLongClick(view: View, position: Int) {
    }

    /**
     * Default exit handler, which accepts the uid and does nothing.
     */
    private object DefaultLongHandler : (Long) -> Unit {
        private fun handleLong(value: Long) = Unit

        override operator fun invoke(p1: Long) {
            handleLong(p1)
        }
    }
}
