/*
 * Shows a list of share destinations and forwards the tapped one to a ShareManager. onCreateView
 * inflates the layout, adds an LmItemDecoration built from dpToPx(10.0f), and wires the adapter
 * and the cancel button. A tap dismisses the fragment, then passes that destination's numeric code
 * to the lazily built ShareManager. The ShareManager is seeded with room details converted from
 * the shared LiveViewModel's current room info.
 */
package app.live.gift3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.chorus.download.ShareManager
import app.live.binding.LiveEffect
import app.live.binding.ShareItemBinding
import app.adapter.BindingViewHolder
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveRoomMapper
import com.app.hero.ui.page.live.LiveViewModel
import app.click.ItemClickDelegate
import display.dpToPx
import widget.inflater
import widget.LmItemDecoration

class ShareFragment : ShareBaseFragment() {

    private lateinit var binding: LiveEffect

    /**
     * Scoped to the host activity, so this is the same instance the activity and its other
     * fragments use.
     */
    private val viewModel by activityViewModels<LiveViewModel>()

    // Share targets: icon, label and the code passed to the share manager
    private enum class ShareTarget(
        @DrawableRes
        val iconRes: Int,
        @StringRes
        val labelRes: Int,
        val code: Int
    ) {
        // values() returns entries in declaration order, so this order is the on-screen order.
        // Only the code reaches the share manager, so reordering entries does not change which
        // code a target sends.
        InApp(
            R.drawable.share_to_space,
            R.string.talent_area,
            1
        ),
        WeChat(
            R.drawable.share_to_weixin,
            R.string.weixin,
            7
        ),
        Moments(
            R.drawable.share_to_weixin_friendcircle,
            R.string.friend_circle,
            8
        ),
        QQ(
            R.drawable.share_to_qq,
            R.string.qq_str,
            6
        ),
        QZone(
            R.drawable.share_to_qqzoom,
            R.string.qq_space,
            5
        ),
        Line(
            R.drawable.share_to_line,
            R.string.line,
            9
        )
    }

    /**
     * Built on first access, which in this class happens only in the item click handler. Room info
     * is read once at that point, so later changes to roomInfoFlow are not applied to this
     * ShareManager.
     */
    private val shareDialog by lazy {
        ShareManager(requireActivity()).apply {
            setLiveRoomShare(
                with(LiveRoomMapper.instance) { viewModel.roomInfoFlow.value.toRoomDetail() }
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LiveEffect.inflate(inflater, container, false)

        binding.shareList.addItemDecoration(
            LmItemDecoration(dpToPx(10.0f))
        )

        binding.shareList.adapter = ShareAdapter(
            ShareTarget.values().toList()
        ) { shareTo ->
            dismiss()
            // The argument is the tapped target's code, not its position. Tapping QQ, for example,
            // passes 6.
            shareDialog.onShareItemSelected(shareTo)
        }

        binding.cancel.setOnClickListener(::onCancelClicked)

        return binding.root
    }

    private fun onCancelClicked(v: View) = dismiss()

    private class ShareAdapter(
        private val items: List<ShareTarget>,
        private val clickListener: (Int) -> Unit
    ) : RecyclerView.Adapter<BindingViewHolder<ShareItemBinding>>(), ItemClickDelegate.OnItemClickListener {
        override fun onBindViewHolder(holder: BindingViewHolder<ShareItemBinding>, position: Int) {
            val item = items[position]

            with(holder.binding) {
                icon.setImageResource(item.iconRes)
                label.setText(item.labelRes)
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BindingViewHolder<ShareItemBinding> {
            val binding = ShareItemBinding.inflate(parent.inflater, parent, false)
            // This adapter goes into the holder, and the holder becomes the root view's click
            // listener. Together these route a tap on a row to onItemClick.
            val holder = BindingViewHolder<ShareItemBinding>(binding, this)
            binding.root.setOnClickListener(holder)
            return holder
        }

        override fun onItemClick(view: View, position: Int) {
            // The list never changes after construction, so the clicked position indexes the same
            // entry that onBindViewHolder showed.
            val item = items[position]

            clickListener.invoke(item.code)
        }

        override fun getItemCount(): Int = items.size
    }
}
