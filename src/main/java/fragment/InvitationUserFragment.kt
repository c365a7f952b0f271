/*
 * Lists the first page of users the signed-in user follows, or its fans, and sends an invite when
 * a row's action is tapped. onCreateView builds the adapter and a RecyclerView around it, and
 * onViewCreated then starts loadUsers. loadUsers fetches on the IO dispatcher and hands the result
 * to the adapter on the main thread. invite reads the relation type from the host activity's
 * intent and asks RelationManager to invite on IO. It stores an invite message when the reply
 * carries the ids, then shows the outcome in a toast.
 */
package fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.AccountApi
import app.chorus.download.UserSession
import app.relation.InvitationListAdapter
import app.relation2.RelationManager
import app.util.MessageHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.ChatFriendItem

/**
 * One page of SelInvitationUserActivity: the users the signed-in user follows (type 1) or its fans
 * (type 2), each with a button that invites them into the relation named by the screen's
 * intimacyType extra.
 */
class InvitationUserFragment() : Fragment() {

    /**
     * The type goes into the arguments bundle, not a field, so it is still there when the fragment
     * is recreated through the no-argument constructor.
     */
    constructor(type: Int) : this() {
        arguments = Bundle().apply { putInt(ARG_TYPE, type) }
    }

    /**
     * Defaults to 1 when there are no arguments or no entry; any value other than 2 loads the
     * follow list.
     */
    private val type: Int get() = arguments?.getInt(ARG_TYPE, 1) ?: 1
    private var adapter: InvitationListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val listAdapter = InvitationListAdapter(requireActivity())
        listAdapter.listener = object : InvitationListAdapter.InvitationClickListener {
            override fun onItemAction(item: ChatFriendItem) {
                invite(item)
            }
        }
        adapter = listAdapter
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            this.adapter = listAdapter
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadUsers()
    }

    private fun loadUsers() {
        // Runs in the view's lifecycle scope, so the load is cancelled when the view is destroyed
        // and the adapter is not updated afterwards.
        viewLifecycleOwner.lifecycleScope.launch {
            val users = try {
                withContext(Dispatchers.IO) {
                    val userId = UserSession.getInstance().userId
                    val api = AccountApi()
                    // Always asks for page 1 with PAGE_SIZE 20, so at most the first 20 users are
                    // shown.
                    if (type == 2) api.getFansList(userId, 1, PAGE_SIZE) else api.getFollowList(userId, 1, PAGE_SIZE)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                MessageHelper.showShortToast("网络异常，请检查网络后重试")
                null
            }
            // On failure users is null and an empty list is added instead, so loading is still
            // switched off.
            adapter?.let {
                it.loading = false
                it.addData(users ?: ArrayList(), true)
                it.notifyDataSetChanged()
            }
        }
    }

    private fun invite(item: ChatFriendItem) {
        // A missing extra or a missing activity both give 0, which is passed to inviteRelation as
        // it is.
        val relationType = activity?.intent?.getIntExtra("intimacyType", 0) ?: 0
        // Uses the fragment's scope, not the view's, so a started invite can still finish while
        // the view is being recreated.
        lifecycleScope.launch {
            val msg = try {
                withContext(Dispatchers.IO) {
                    val manager = RelationManager()
                    val result = manager.inviteRelation(relationType, item.userId, 0)
                    val data = result.obj
                    // The message is stored only for a success reply whose obj is a map of at
                    // least three entries. A missing key becomes the text "null" through toString.
                    if (result.what == 0 && data is Map<*, *> && data.size >= 3) {
                        manager.insertInviteMessage(
                            data["inviteId"].toString(), data["messageId"].toString(),
                            data["inviteDate"].toString(), item, null
                        )
                    }
                    result
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception, including one from insertInviteMessage after the invite itself
                // succeeded, yields null and the network-error toast.
                null
            }
            // Success replies carry the invite ids in obj; failures carry the text to show.
            when {
                msg == null -> MessageHelper.showShortToast("网络异常，请检查网络后重试")
                msg.what == 0 -> MessageHelper.showShortToast("邀请已发送")
                else -> MessageHelper.showShortToast(msg.obj?.toString())
            }
        }
    }

    companion object {
        private const val ARG_TYPE = "type"
        private const val PAGE_SIZE = 20
    }
}
