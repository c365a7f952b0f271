/*
 * Backs a RecyclerView of recent login accounts, with every row inflated from one layout and shown
 * as a blank spacer, an account cell or a "more accounts" button depending on the item. The items
 * list holds an empty String at the head, then ServerInfo accounts, then a non-empty footer
 * String, built by setUserList. setEditMode removes or restores that footer and switches account
 * rows between switch-on-tap and delete mode. Account taps and deletes run through WeakAsyncTask:
 * progress is shown first, work runs on the hosting activity, and results apply only while it is
 * alive.
 */
package app.login

import android.annotation.SuppressLint
import android.content.Context
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callback.Action
import app.callback.AsyncDoneCallback
import app.callback.TaskCallback
import app.async.WeakAsyncTask
import image.ImageLoader2
import model.ServerInfo
import app.util.DataCache
import app.util.Logger
import app.util.getNullValue
import app.util.setHidden
import com.app.hero.ui.R
import com.app.hero.ui.account.LoginShowDialogActivity
import com.app.hero.ui.account.RecentLoginStateActivity
import com.app.hero.ui.context.ActivityStack
import com.app.hero.ui.customview.MyCircleImageView

@SuppressLint("NotifyDataSetChanged")
class RecentLoginAdapter(
    private val context: Context, private val activity: RecentLoginStateActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Mixed list: an empty String marks the spacer row, a non-empty String marks the more-accounts
     * row, and ServerInfo marks an account row; onBindViewHolder picks the section by type.
     */
    private val items = arrayListOf<Any>()
    private var editMode = false
    /**
     * Compared against each account's userId to decide the last-used tag; changing it via
     * setCurrentUserId takes effect only on the next bind, since no notify call is made.
     */
    private var currentUserId: String? = getNullValue()

    /**
     * Entering edit mode drops the trailing non-empty footer so only the spacer and accounts
     * remain; leaving it appends the footer again when the last item is the empty spacer (an empty
     * account list) or matches the else-if test. With an empty items list only the flag changes
     * before notifying.
     */
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        if (items.size > 0) {
            if (editMode) {
                if (items.last() is String && (items.last() as String).isNotEmpty()) {
                    items.removeLast()
                    notifyDataSetChanged()
                    // Return early because the list was already refreshed; the final notify below
                    // would only repeat it.
                    return
                }
            } else {
                if (items.last() is String && (items.last() as String).isEmpty()) {
                    items.add("使用其他账户登录>>")
                } else if (items.last() as? String  == getNullValue()) {
                    items.add("使用其他账户登录>>")
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Rebuilds the list from scratch: a null or empty userList still yields two items, the spacer
     * and the footer, so getItemCount returns 2.
     */
    fun setUserList(userList: ArrayList<ServerInfo>?) {
        Logger.kLog("RecentLoginStateAdapter     list  ${userList == null}")
        items.clear()
        items.add("")
        userList?.let {
            Logger.kLog("RecentLoginStateAdapter  userList   init")
            items.addAll(it)
            getNullValue<String>()
            Logger.kLog("RecentLoginStateAdapter  userList init end   count   ${items.size}")
        }
        items.add("使用其他账户登录>>")
        notifyDataSetChanged()
    }

    /**
     * All rows share one layout, so each bind sets the visibility of all three sections and resets
     * click listeners, which keeps recycled views from showing stale sections.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val blackSpace: View = holder.itemView.findViewById(R.id.black_space)
        val recentAccount: LinearLayout = holder.itemView.findViewById(R.id.recent_account_cell)
        val moreAccount: RelativeLayout = holder.itemView.findViewById(R.id.more_account_button)


        moreAccount.setOnClickListener {
            // Skips navigation when the top activity is already LoginShowDialogActivity, so
            // repeated taps don't stack it again.
            if (ActivityStack.getInstance().getTopActivity()::class.java != LoginShowDialogActivity::class.java) {
                val activityNavigator = ActivityNavigator(activity)
                activityNavigator.putExtra(
                    "dst_activity_name",
                    activity::class.java.name
                )
                activityNavigator.putExtra("start_activity_state", true)
                activityNavigator.navigate(true, 200)
            }
        }

        // Exactly one of tag and userInfo is non-null for any item, so only one of the two let
        // blocks runs.
        val tag: String? = items[position] as? String
        val userInfo: ServerInfo? = items[position] as? ServerInfo

        tag?.let {
            recentAccount.visibility = View.GONE
            if (tag.isEmpty()) {
                blackSpace.visibility = View.VISIBLE
                moreAccount.visibility = View.GONE
            } else {
                blackSpace.visibility = View.GONE
                moreAccount.visibility = View.VISIBLE
            }
        }
        userInfo?.let {
            val topLine: LinearLayout = recentAccount.findViewById(R.id.top_line)
            val fgLine: LinearLayout = recentAccount.findViewById(R.id.bottom_line)
            recentAccount.visibility = View.VISIBLE
            recentAccount.setOnClickListener { _ ->
                if (!editMode) {
                    // The builder is referenced inside its own pre-execute callback so execute()
                    // is only called from showProgress's callback, meaning the switch work starts
                    // after the progress UI is up.
                    val builder =
                      WeakAsyncTask
                          .builder<RecentLoginStateActivity, Message>(activity)
                    builder
                        .withPreExecute(object : TaskCallback<RecentLoginStateActivity> {
                            override fun onPreExecute(t: RecentLoginStateActivity) {
                                t.showProgress { builder.execute() }
                            }
                        }).withAsyncExec(object : Action<RecentLoginStateActivity, Message> {
                            override fun execute(t: RecentLoginStateActivity): Message? {
                                return t.obtainSwitchMessage(it)
                            }
                        }).withCallback(object : AsyncDoneCallback<RecentLoginStateActivity, Message> {
                            override fun onDone(
                                    t: RecentLoginStateActivity,
                                    result: Message?
                            ) {
                                // Results are dropped if the activity is finishing or destroyed,
                                // so no dialog or dispatch touches a dead activity.
                                if (!activity.isFinishing && !activity.destroyed) {
                                    t.dismissProgress()
                                    t.dispatchSwitchMessage(result)
                                }
                            }

                        }).start()

                }
            }
            // Position 0 is always the spacer, so position 1 is the first account and the only one
            // with a top line.
            if (position == 1) topLine.visibility = View.VISIBLE else topLine.visibility =
                View.GONE
            blackSpace.visibility = View.GONE
            moreAccount.visibility = View.GONE
            val headImage: MyCircleImageView = recentAccount.findViewById(R.id.user_icon)
            val name: TextView = recentAccount.findViewById(R.id.user_name)
            val loginType: TextView = recentAccount.findViewById(R.id.user_login_type)
            val arrImg: ImageView = recentAccount.findViewById(R.id.account_arr)
            val lastTag: TextView = recentAccount.findViewById(R.id.last_use_tag)
            val delete: TextView = recentAccount.findViewById(R.id.delete_account)
            // The gift file is deleted on the main thread before the async removal starts; after
            // removal the activity reloads accounts, which rebuilds this list through setUserList.
            delete.setOnClickListener { _ ->
                DataCache.instance.deleteGiftFile()
                val builder =
                   WeakAsyncTask
                       .builder<RecentLoginStateActivity, Message>(activity)
                builder
                    .withPreExecute(object : TaskCallback<RecentLoginStateActivity> {
                        override fun onPreExecute(t: RecentLoginStateActivity) {
                            t.showProgress {
                                builder.execute()
                            }
                        }
                    }).withAsyncExec(object : Action<RecentLoginStateActivity, Message> {
                        override fun execute(t: RecentLoginStateActivity): Message? {
                            return t.obtainRemoveMessage(it.userId)
                        }
                    }).withCallback(object : AsyncDoneCallback<RecentLoginStateActivity, Message> {
                        override fun onDone(t: RecentLoginStateActivity, result: Message?) {
                            if (!activity.isFinishing && !activity.destroyed) {
                                activity.dismissProgress()
                                activity.reloadAccounts(true)
                            }
                        }
                    }).start()
            }
            // Edit mode shows only the delete button; otherwise the arrow is shown and setHidden
            // receives true for every account except the one whose userId equals currentUserId.
            if (editMode) {
                lastTag.visibility = View.GONE
                arrImg.visibility = View.GONE
                delete.visibility = View.VISIBLE
            } else {
                delete.visibility = View.GONE
                lastTag.setHidden(currentUserId != it.userId)
                arrImg.visibility = View.VISIBLE
            }


            val filePath: String = DataCache.instance.getImagePathByUrl(it.iconUrl)
            name.text = it.userName
            // A null accountType is treated as "0", which falls into the else branch and shows the
            // ID or account text.
            val userType = it.accountType ?: "0"
            loginType.visibility = View.VISIBLE
            when(userType){
                "1" ->{
                    loginType.text = context.getString(R.string.qq_login_str)
                }
                "2" ->{
                    loginType.text = context.getString(R.string.facebook_login_str)
                }
                "3", "4" ->{
                    loginType.text = context.getString(R.string.weixin_login_str)
                }
                "5" ->{
                    val phoneCode = it.countryCode
                    val phoneNumber = it.account
                    // For example countryCode "86" and account "5550100" give "+86 5550100"; if
                    // either is null only the account is shown.
                    loginType.text = if (phoneCode != null && phoneNumber != null) "+$phoneCode $phoneNumber" else phoneNumber
                }else ->{
               // Types containing "0" are split on '|': "0|ID" shows "ID:" plus kgId, or hides the
               // label when kgId is null or empty; "0|Email" shows account or hides it; a bare "0"
               // prefers kgId, then account, and hides otherwise.
               if (userType.contains("0")){
                   // The type may carry a sub-type after '|'
                    val splits = userType.split("|")
                    if (splits.size > 1){
                        val loginTypeWrapper = splits[1]
                        when (loginTypeWrapper) {
                            "ID" -> {
                                if (it.kgId != null && it.kgId.isNotEmpty()) loginType.text =
                                    "ID:" + it.kgId else loginType.visibility = View.GONE
                            }
                            "Email" -> {
                                if (it.account != null) loginType.text = it.account else loginType.visibility =
                                    View.GONE
                            }
                        }
                    }else{
                        if (it.kgId != null && it.kgId.isNotEmpty()) loginType.text =
                                    "ID:" + it.kgId else if (it.account != null) loginType.text = it.account else loginType.visibility =
                                   View.GONE
                    }
                }
                   }
            }
            // The cached file path from DataCache is passed with the URL, and user_default_icon is
            // the fallback drawable.
            ImageLoader2.ImageDisplay.display(
                headImage,
                it.iconUrl,
                filePath, R.drawable.user_default_icon
            )
        }
    }

    /**
     * One view type serves spacer, account and footer rows alike, which is why binding toggles
     * sections instead of choosing layouts.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.recent_login_state_cell, parent, false)
        return ItemViewHolder(inflate)
    }

    private inner class ItemViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView)

    /**
     * Logs the size on each call; the count includes the spacer and, outside edit mode, the
     * footer, so it is the number of accounts plus one or two.
     */
    override fun getItemCount(): Int {
        Logger.kLog("userList.size    ${items.size}")
        return items.size
    }

    fun setCurrentUserId(userId: String?) {
        currentUserId = userId
    }
}
