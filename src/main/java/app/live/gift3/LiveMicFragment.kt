/*
 * Shows a live room's link-mic panel as a bottom-sheet page, driven by the activity-scoped
 * LiveViewModel. While the view is started, onViewCreated follows the lmState flow of the current
 * song state and redraws on each emission. Current mic users go to the content list through
 * LmAdapter. An initiator also sees pending requests through RequestAdapter; any other role sees a
 * single action button whose tag stores the role. onClick and lmExit later read that tag and send
 * LmEvent intents back to the view model, and latestLmFull lets RequestAdapter read the current
 * full flag whenever a row binds.
 */
package app.live.gift3

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import app.coroutine.launchRepeatOnLifecycle
import display.dp
import app.ids.CurrentUser
import app.click.ItemClickDelegate
import app.live.binding.LiveMicBinding
import app.live.binding.LiveMicItemBinding
import app.live.event.AvatarBinder
import widget.DialogBuilderFragment
import widget.LmItemDecoration
import widget.createAlertDialog
import widget.inflater
import widget.lazyGlide
import app.live.event.LiveBottomSheetDialog
import com.app.hero.ui.page.live.components.LmAdapter
import app.adapter.BindingViewHolder
import app.util.DialogManager
import com.app.hero.model.TrackInfo
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveSingContent
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.utils.LmRole
import com.app.hero.ui.page.live.utils.isInitiator
import com.app.hero.ui.page.live.utils.isParticipator
import com.app.hero.ui.page.live.utils.isRequester
import com.bumptech.glide.RequestManager
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.mapNotNull

class LiveMicFragment : LiveBottomSheetDialog.BaseFragment(), View.OnClickListener {

    /**
     * Assigned in onCreateView, and read by lmExit and by the collector in onViewCreated.
     */
    private lateinit var binding: LiveMicBinding
    private val viewModel: LiveViewModel by activityViewModels()
    private val glideManager by lazyGlide()
    /**
     * Mirrors the latest status.isFull so that RequestAdapter's lmFull lambda sees the value
     * current at bind time, not the value at construction.
     */
    private var latestLmFull = false

    /**
     * Lists pending mic requests, one row per TrackInfo. Button1 accepts the user and button2
     * removes them, with both reporting the row's uid through the callbacks.
     */
    class RequestAdapter(
        private val glide: RequestManager,
        private val lmFull: () -> Boolean,
        private val onLmExit: (Long) -> Unit,
        private val onLmAccept: (Long) -> Unit
    ) : RecyclerView.Adapter<BindingViewHolder<LiveMicItemBinding>>(),
        ItemClickDelegate.OnItemClickListener {

        private var items: List<TrackInfo> = emptyList()

        @SuppressLint("NotifyDataSetChanged")
        fun setItems(items: List<TrackInfo>) {
            // Replaces the whole list and rebinds every row, which also refreshes each accept
            // button's enabled state from lmFull.
            this.items = items
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BindingViewHolder<LiveMicItemBinding> {
            val binding = LiveMicItemBinding.inflate(
                parent.inflater,
                parent,
                false
            )
            // The holder is the click listener for both buttons and receives this adapter, whose
            // onItemClick dispatches by view id.
            val holder = BindingViewHolder(binding, this)
            binding.button1.setOnClickListener(holder)
            binding.button2.setOnClickListener(holder)
            return holder
        }

        override fun onBindViewHolder(holder: BindingViewHolder<LiveMicItemBinding>, position: Int) {
            val user = items[position]
            val ui = holder.binding
            ui.userName.text = user.userName
            AvatarBinder.bindAvatar(user, glide, ui.userAvatar)
            AvatarBinder.bindLevel(user, glide, ui.userLevel)
            // 当麦位已满时，禁止接受新的连麦申请
            ui.button1.isEnabled = !lmFull.invoke()
        }

        override fun onItemClick(view: View, position: Int) {
            val user = items[position]
            when (view.id) {
                // Ids are matched against android.R.id.button1 and button2, so the row layout's
                // buttons must carry those ids for clicks to reach a callback.
                android.R.id.button1 -> onLmAccept(user.uid)
                android.R.id.button2 -> onLmExit(user.uid)
            }
        }

        /**
         * Long clicks do nothing.
         */
        override fun onItemLongClick(view: View, position: Int) {}
    }

    // A participant leaving the mic themselves is asked to confirm first.
    private fun lmExit(uid: Long) {
        // Wrapping the intent lets the confirmed path and the immediate path send the same LmExit
        // event.
        val continuation = { viewModel.onIntent(LiveEvent.LmEvent.LmExit(uid)) }
        // Confirms only when the uid is the current user and the role stored on button1 is
        // participator. For example, a host removing someone else exits at once. The cast assumes
        // the render path has already stored an LmRole in the tag.
        if (CurrentUser.isSelf(uid) && (binding.button1.tag as LmRole).isParticipator()) {
            DialogBuilderFragment {
                createAlertDialog(
                    messageRes = R.string.live_room_stop_lm_tip,
                    positiveRes = R.string.dia_ok_str,
                    negativeRes = R.string.dia_cancel_str,
                    onPositiveClick = continuation
                )
            }.show(childFragmentManager, null)
        } else {
            continuation.invoke()
        }
    }


    /**
     * Only button1 is handled, and its action depends on the role stored in its tag by the render
     * path.
     */
    override fun onClick(v: View) {
        when (v.id) {
            android.R.id.button1 -> when (v.tag) {
                // For None, a DialogManager dialog is shown, and its callback sends LmCancel.
                LmRole.None -> DialogManager.show(DialogManager.Feature.KLive_AddSong, true) { _, _ ->
                    viewModel.onIntent(LiveEvent.LmEvent.LmCancel)
                }

                // Requester and participator both send LmExit for the current user directly,
                // without lmExit's confirmation.
                LmRole.Requester,
                LmRole.Participator -> viewModel.onIntent(
                    LiveEvent.LmEvent.LmExit(CurrentUser.getUserIdLong())
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching; the fragment host attaches the returned root.
        binding = LiveMicBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchRepeatOnLifecycle(state = Lifecycle.State.STARTED) {
            // A new inner flow is taken only when singContent changes. Contents other than
            // SongState are dropped, and flatMapLatest drops the previous lmState flow when a
            // newer one arrives.
            val list = viewModel.pageStateFlow.distinctUntilChangedBy { it.singContent }
                .mapNotNull { (it.singContent as? LiveSingContent.SongState)?.lmState }
                .flatMapLatest { it }
            // collectLatest cancels unfinished handling of an older status once a newer one
            // arrives.
            list.collectLatest { status ->
                val role = status.role
                // Set before any adapter is rebuilt, so rows bound in this pass read the new full
                // flag.
                latestLmFull = status.isFull
                // The adapter and item decoration are created together on the first emission only,
                // so later emissions do not stack decorations.
                if (binding.content.adapter == null) {
                    binding.content.addItemDecoration(
                        LmItemDecoration(dp(10f))
                    )
                    binding.content.adapter = LmAdapter(glideManager, status,
                        { uid -> lmExit(uid) },
                        { })
                }
                (binding.content.adapter as LmAdapter).lmState = status
                (binding.content.adapter as LmAdapter).setItems(status.users)

                // Initiators get the request list; every other role gets the action button
                // instead.
                if (role.isInitiator()) {
                    binding.text2.isVisible = true
                    // Empty view and list are exact opposites: a count of 0 shows the empty view,
                    // and a count of 3 shows the list.
                    binding.empty.isVisible = status.requestUserCount == 0
                    binding.list.isVisible = status.requestUserCount > 0
                    // Requests are pushed only while the list is visible, and the adapter is built
                    // lazily on first need.
                    if (binding.list.isVisible) {
                        if (binding.list.adapter == null) {
                            binding.list.adapter = RequestAdapter(
                                glideManager,
                                lmFull = { latestLmFull },
                                onLmExit = { uid -> lmExit(uid) },
                                onLmAccept = { uid -> viewModel.onIntent(LiveEvent.LmEvent.LmAccept(uid)) }
                            )
                        }
                        (binding.list.adapter as RequestAdapter).setItems(status.requestUsers)
                    }
                } else {
                    // Shows the waiting message, filled with the song's userName, only for a
                    // requester.
                    binding.text1.isVisible = role.isRequester()
                    if (binding.text1.isVisible) {
                        binding.text1.text = getString(
                            R.string.link_microphone_waiting_accept_format,
                            status.song.userName
                        )
                    }

                    binding.button1.isVisible = true
                    // Label by role: requester cancels the request, participator leaves the mic,
                    // and any other role applies.
                    binding.button1.setText(
                        when (role) {
                            LmRole.Requester -> R.string.link_microphone_cancel_apply
                            LmRole.Participator -> R.string.live_room_cancel_mic
                            else -> R.string.link_microphone_apply
                        }
                    )
                    // Stores the role for onClick and lmExit to read. Re-setting the listener on
                    // every emission just replaces the same handler.
                    binding.button1.tag = role
                    binding.button1.setOnClickListener(this@LiveMicFragment)
                }
            }
        }
    }
}
