/*
 * Binds a list of RankInfo relation groups into rows. Each row shows a title and an icon, then
 * either a single-member cell when the group's level is 1 or, for any other level, a horizontal
 * nested list driven by RelationDetailAdapter2. Callers supply data through setDataList and set
 * edit mode and a RelationActionListener. Clicks from both the single cell and the nested adapter
 * are routed back to that one listener. The userId given at construction is compared with the
 * session user to decide owner-only behaviour, such as the call-name prompt and the wording of the
 * relation button.
 */
package app.relation

import android.annotation.SuppressLint
import android.app.Activity
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.util.Logger
import app.util.colorOf
import app.util.hidden
import app.util.measureTextWidth
import app.util.withAlpha

import image.ImageLoader2

import com.app.hero.ui.R
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.customview.BaseRecyclerView
import com.app.hero.ui.customview.RoundedImageView2
import com.app.hero.ui.talentspace.UserSpaceInfoActivity
import com.app.hero.ui.tools.CustomCardView

import app.chorus.download.UserSession
import config.RankInfo

/**
 * Rows keep no state of their own outside dataList and the holders. Edit mode is read at bind
 * time, while the listener is read only when a click happens.
 */
class RelationDetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used as the inflater context, for opening a profile, for the dp-to-pixel conversion and for
     * the swipe-back check. The name-row alignment pass is skipped while it is null.
     */
    private var activity: Activity?

    constructor(activity: Activity?, userId: String?) : super() {
        this.activity = activity
        this.userId = userId
    }

    /**
     * The user whose relations are listed. The owner-only behaviour applies only when it equals
     * UserSession's id.
     */
    private var userId: String? = null
    /**
     * Counts global-layout callbacks across every row of this adapter and is only ever
     * incremented. The forced requestLayout in onBindViewHolder therefore happens only until the
     * first alignment callback has fired.
     */
    private var layoutCount: Int = 0

    /**
     * The single sink for row actions. onItemClick always receives -1 as the position.
     * onDeleteClick receives the outer group, with 0 from a single cell or the nested index from a
     * nested row. onNameClick receives the group from a single cell but the nested item from a
     * nested row.
     */
    interface RelationActionListener {
        fun onItemClick(relationInfo: RankInfo, pos: Int)
        fun onNameClick(relationInfo: RankInfo?, pos: Int)
        fun onDeleteClick(relationInfo: RankInfo, pos: Int)
    }

    /**
     * Read only inside onBindViewHolder and copied into each nested adapter. setEditMode does not
     * notify, so delete controls change only when rows are next bound.
     */
    private var editMode = false

    /**
     * The adapter's own copy of the groups; an index in this list is the adapter position.
     */
    private val dataList: ArrayList<RankInfo> = ArrayList()

    /**
     * Every row inflates the same layout whatever the viewType. The choice between single cell and
     * nested list is made per bind by toggling visibility.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.relation_detail_cell_layout, parent, false)
        return RelationViewHolder(view)
    }

    /**
     * Returns true only when the listed user is the session user and some group holds a member
     * with a positive numeric userId. Level-1 groups check only their first item; other groups
     * scan all items and stop at the first hit. An empty dataList, or another user's list, gives
     * false. Example: a level-1 group with userId "0" and a level-2 group with userIds "" and "42"
     * gives true at "42".
     */
    fun hasUserRelation(): Boolean {
        var hasC = false
        if (userId == UserSession.getInstance().getUserId()) {
            for (dItem in dataList) {
                if (dItem.getLevel() == 1) {
                    // first() needs a level-1 group to carry at least one item. toInt() needs a
                    // non-empty userId to be numeric. Otherwise these calls throw rather than the
                    // method returning false.
                    val uItem = dItem.getItems().first()
                    if (uItem.userId.isNullOrEmpty().not() && (uItem.userId?.toInt() ?: 0) > 0) {
                        hasC = true
                        break
                    }
                } else {
                    for (uItem in dItem.getItems()) {
                        if (uItem.userId.isNullOrEmpty().not() && (uItem.userId?.toInt() ?: 0) > 0) {
                            hasC = true
                            break
                        }
                    }
                    // The inner break leaves only the item loop, so this check is what ends the
                    // outer group loop.
                    if (hasC) {
                        break
                    }
                }
            }
        }
        return hasC
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The plain cast holds because onCreateViewHolder only creates RelationViewHolder
        // instances.
        holder as RelationViewHolder
        val dItem = dataList[position]

        holder.relationTitleTxt?.text = dItem.getDescription()

        val IL = ImageLoader2.Companion
        // The group URL feeds both this title icon and, in the status-3 branch, the relation tag
        // icon.
        IL.loadImage(holder.titleIcon, dItem.getUrl())

        // Level 1 renders one relation slot inline; any other level uses the nested horizontal
        // list.
        if (dItem.getLevel() == 1) {

            holder.otherLayout?.visibility = View.GONE
            holder.singleCell?.visibility = View.VISIBLE

            // iconFrame is loaded from the group's name value, not from its URL.
            IL.loadImage(holder.iconFrame, dItem.getName())
            val uItem = dItem.getItems().first()

            Logger.log("RelationDetailInfoAdapter", "dItem.dataList   ${dItem.getItems().size}")

            // The delete control shows only in edit mode and only when the slot holds a positive
            // numeric userId. Every other case hides it, so a recycled row does not keep an old
            // delete button.
            if (editMode && uItem.userId.isNullOrEmpty().not() && (uItem.userId?.toInt() ?: 0) > 0) {
                holder.delConstraint?.visibility = View.VISIBLE
                // The click listener is replaced on each bind. It reports the group with position
                // 0, since a single cell has one slot.
                holder.delConstraint?.findViewById<View>(R.id.delRelationBtn)?.setOnClickListener {
                    listener?.onDeleteClick(dItem, 0)
                }
            } else {
                holder.delConstraint?.visibility = View.GONE
            }


            // status picks the slot state: 1 shows tip text plus the relation button, 3 shows the
            // occupying user, and any other value shows tip text with no button. Each branch sets
            // the same views, so a recycled row does not carry over another state.
            when (uItem.status) {
                1 -> {
                    holder.relationTripName?.hidden = false
                    holder.relationTripName?.text = uItem.tipText
                    holder.relationBtn?.visibility = View.VISIBLE
                    holder.relationUserName?.hidden = true
                    holder.relationNameLevel?.hidden = true
                    holder.icon?.setImageResource(R.drawable.user_def_icon2)
                    // Clearing the click listener stops an empty slot from opening the profile
                    // left over from a recycled status-3 row.
                    holder.icon?.setOnClickListener(null)
                    holder.chooseNameTips?.hidden = true
                }

                3 -> {
                    holder.relationUserName?.hidden = false
                    holder.relationBtn?.visibility = View.GONE

                    // Hidden first and shown again only for the owner when canChooseName is set,
                    // so the tip never lingers from a previous bind.
                    holder.chooseNameTips?.hidden = true
                    if (userId == UserSession.getInstance()?.getUserId()) {
                        if (uItem.canChooseName) {
                            holder.chooseNameTips?.hidden = false
                            // The label depends on nameApplying: one text while a name request is
                            // pending, another inviting a choice.
                            holder.chooseNameTips?.text = if (uItem.nameApplying) "修改称呼申请中>" else "选择对TA的称呼>"
                            holder.chooseNameTips?.setOnClickListener {
                                listener?.onNameClick(dItem, 0)
                            }
                        }
                    }

                    IL.loadImageWithPlaceholder(holder.icon, uItem.avatarUrl, R.drawable.user_def_icon2)
                    holder.relationUserName?.text = uItem.nickname
                    // Hidden here and shown again below only when intimacyLevel is positive.
                    holder.relationNameLevel?.hidden = true
                    holder.relationTripName?.visibility = View.VISIBLE

                    holder.relationTripName?.text = "${uItem.tripTitle}  ${uItem.tripDetail}"

                    // An empty or null callName hides the name text. It also makes the background
                    // icon INVISIBLE rather than GONE, so the icon keeps its space in the layout.
                    val uCallNameEmpty = uItem.callName.isNullOrEmpty()

                    holder.relationBgIcon?.visibility = if (uCallNameEmpty) View.INVISIBLE else View.VISIBLE
                    holder.relationNameText?.hidden = uCallNameEmpty
                    holder.relationNameText?.text = uItem.callName



                    // The tag appears only for a positive intimacy level. The intimacy_def_tag
                    // resource is set first, then the group URL is loaded into the same view.
                    if (uItem.intimacyLevel > 0) {
                        holder.relationNameLevel?.hidden = false
                        holder.relationIcon?.setImageResource(R.drawable.intimacy_def_tag)
                        IL.loadImage(holder.relationIcon, dItem.getUrl())
                        holder.relationLevelText?.text = "${uItem.intimacyLevel}"

                        //关系等级(情侣1 师徒2 同学3 拜把子4 闺蜜5 守护6)
                        when (dItem.getTotal()) {
                            // Each total picks its own background drawable, level text colour and
                            // two-stop gradient. With a call name the two stops differ; without
                            // one both stops are the same colour, giving a flat fill. A total
                            // outside 1 to 6 sets none of these, so the views keep what they last
                            // showed.
                            1 -> {
                                holder.relationBgIcon?.setImageResource(R.drawable.intimacy_grade_bg_cp)
                                holder.relationLevelText?.setTextColor(0xc14d16.withAlpha(1f))

                                if (!uCallNameEmpty) {
                                    holder.relationColorsCard?.setGradientColors(
                                        intArrayOf(
                                            colorOf(252, 77, 143, 1f),
                                            colorOf(252, 161, 113, 1f),
                                        )
                                    )
                                } else {
                                    holder.relationColorsCard?.setGradientColors(
                                        intArrayOf(
                                            colorOf(254, 225, 183, 1f),
                                            colorOf(254, 225, 183, 1f),
                                        )
                                    )
                                }
                            }
                            2 -> {
                                holder.relationBgIcon?.setImageResource(R.drawable.intimacy_grade_bg_teacher)
                                holder.relationLevelText?.setTextColor(0x4b96d8.withAlpha(1f))

                                if (!uCallNameEmpty) {
                                    holder.relationColorsCard?.setGradientColors(
                                        intArrayOf(
                                            colorOf(67, 163, 247, 1f),
                                            colorOf(110, 207, 245, 1f),
                                        )
                                    )
                                } else {
                                    holder.relationColorsCard?.setGradientColors(
                                        intArrayOf(
                                            colorOf(209, 226, 253, 1f),
                                            colorOf(209, 226, 253, 1f),
                                        )
                                    )
                                }
                            }
                            3 -> {
                                holder.relationBgIcon?.setImageResource(R.drawable.intimacy_grade_bg_student)
                                holder.relationLevelText?.setTextColor(0x8965f1.withAlpha(1f))

                                if (!uCallNameEmpty) {
                                    holder.relationColorsCard?.setGradientColors(
                                        intArrayOf(
                                            colorOf(141, 105, 251, 1f),
                                            colorOf(131, 166, 252, 1f),
                                        )
                                    )
                                } else {
                                    holder.relationColorsCard?.setGradientColors(
                                        intArrayOf(
                                            colorOf(198, 218, 252, 1f),
                                            colorOf(198, 218, 252, 1f),
                                        )
                                    )
                                }
                            }
                            4 -> {
                                holder.relationBgIcon?.setImageResource(R.drawable.intimacy_grade_bg_brother)
                                holder.relationLevelText?.setTextColor(0x2fb7c8.withAlpha(1f))

                                if (!uCallNameEmpty) {
                                    holder.relationColorsCard?.setGradientColors(
                                        intArrayOf(
                                            colorOf(43, 210, 230, 1f),
                                            colorOf(76, 240, 203, 1f),
                                        )
                                    )
                                } else {
                                    holder.relationColorsCard?.setGradientColors(
                                        intArrayOf(
                                            colorOf(177, 254, 236, 1f),
                                            colorOf(177, 254, 236, 1f),
                                        )
                                    )
                                }
                            }
                            5 -> {
                                holder.relationBgIcon?.setImageResource(R.drawable.intimacy_grade_bg_sister)
                                holder.relationLevelText?.setTextColor(0xc14d16.withAlpha(1f))

                                if (!uCallNameEmpty) {
                                    holder.relationColorsCard?.setGradientColors(
                                        intArrayOf(
                                            colorOf(252, 144, 44, 1f),
                                            colorOf(253, 223, 148, 1f),
                                        )
                                    )
                                } else {
                                    holder.relationColorsCard?.setGradientColors(
                                        intArrayOf(
                                            colorOf(254, 236, 208, 1f),
                                            colorOf(254, 236, 208, 1f),
                                        )
                                    )
                                }
                            }
                            6 -> {
                                holder.relationBgIcon?.setImageResource(R.drawable.intimacy_grade_bg_guardian)
                                holder.relationLevelText?.setTextColor(0xed6274.withAlpha(1f))

                                if (!uCallNameEmpty) {
                                    holder.relationColorsCard?.setGradientColors(
                                        intArrayOf(
                                            colorOf(250, 104, 127, 1f),
                                            colorOf(253, 142, 172, 1f),
                                        )
                                    )
                                } else {
                                    holder.relationColorsCard?.setGradientColors(
                                        intArrayOf(
                                            colorOf(251, 216, 236, 1f),
                                            colorOf(251, 216, 236, 1f),
                                        )
                                    )
                                }
                            }
                        }
                    }

                    // Tapping the avatar opens the occupant's profile for this bind's uItem; the
                    // other status branches clear this listener.
                    holder.icon?.setOnClickListener {
                        UserSpaceInfoActivity.launch(activity, uItem.userId)
                    }

                    // The alignment pass needs all three views and a non-null activity. Otherwise
                    // the name row keeps its current params.
                    if (holder.newRelationLiner != null && holder.relationNameLiner != null && holder.chooseNameTips != null && activity != null) {

                        val newRelationLiner = holder.newRelationLiner!!
                        val relationNameLiner = holder.relationNameLiner!!
                        val chooseNameTips = holder.chooseNameTips!!
                        val nameLinerParams = holder.relationNameLinerParams
                        // The listener is added to this observer and removes itself on its first
                        // call, so each bind registers one single-shot pass.
                        val observer = newRelationLiner.viewTreeObserver


                        // Once measured, shift the name row so it lines up with the centre of the row
                        observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                layoutCount += 1
                                newRelationLiner.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                // Converts 11 dp to pixels for the current density; for example,
                                // 22 px at density 2.
                                val spacingPx = TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    11f,
                                    activity!!.resources.displayMetrics
                                ).toInt()

                                val layoutChooseName = relationNameLiner.width

                                val chooseMeasureTextWidth = chooseNameTips.measureTextWidth(activity)

                                // marginLeft is how far the name row, two spacings and the tip
                                // text reach past half the container width. Example: a 200 px name
                                // row, 22 px spacing, an 80 px tip and a 600 px container give 200
                                // + 44 + 80 - 300 = 24.
                                val marginLeft = layoutChooseName + spacingPx * 2 + chooseMeasureTextWidth - newRelationLiner.width / 2
                                val layoutParams = RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                                )
                                // Posted, so the params change runs after the global-layout
                                // callback returns rather than inside it.
                                relationNameLiner.post {
                                    if (marginLeft > 0) {
                                        // The left margin works out to the container width minus
                                        // the name row, the tip and two spacings: 300 - 24 = 276
                                        // in the example. The fresh WRAP_CONTENT params carry no
                                        // RelativeLayout rules.
                                        layoutParams.setMargins(newRelationLiner.width / 2 - marginLeft, 0, 0, 0)
                                        relationNameLiner.layoutParams = layoutParams
                                    } else if (nameLinerParams != null) {
                                        // When the content fits within half the width, the params
                                        // captured when the holder was created are restored. This
                                        // undoes a margin set on an earlier bind.
                                        relationNameLiner.layoutParams = nameLinerParams
                                    }
                                }

                            }
                        })

                        // Forces a layout only while layoutCount is still 0. Once any row's
                        // callback has run, later binds request no layout here.
                        if (observer.isAlive && layoutCount == 0) {
                            Logger.kLog("dispatchOnGlobalLayout")
                            newRelationLiner.requestLayout()
                        }
                    }
                }

                else -> {
                    holder.relationBtn?.visibility = View.GONE
                    holder.relationTripName?.hidden = false
                    holder.relationTripName?.text = uItem.tipText
                    holder.relationNameLevel?.hidden = true
                    holder.relationUserName?.hidden = true
                    holder.icon?.setOnClickListener(null)
                    holder.icon?.setImageResource(R.drawable.user_def_icon2)
                    holder.chooseNameTips?.hidden = true
                }
            }

            // The button text is set only when viewing another user's list, and total 6 gets a
            // different label. On the owner's own list the text is left as it was.
            if (userId != UserSession.getInstance().getUserId()) {
                if (dItem.getTotal() == 6) {
                    holder.relationBtn?.text = "守护Ta"
                } else {
                    holder.relationBtn?.text = "发送申请"
                }
            }
            // The listener is rebound on every bind and reaches onItemClick through
            // dispatchItemClick.
            holder.relationBtn?.setOnClickListener {
                dispatchItemClick(dItem)
            }

        } else {

            // Nested path: a new LinearLayoutManager and RelationDetailAdapter2 are created on
            // every bind and replace whatever the recycled row had.
            holder.otherLayout?.visibility = View.VISIBLE
            holder.singleCell?.visibility = View.GONE

            val linearManager = LinearLayoutManager(activity)
            linearManager.orientation = LinearLayoutManager.HORIZONTAL
            holder.otherLayout?.layoutManager = linearManager
            val adapter = RelationDetailAdapter2(activity, dItem, userId)
            // Edit mode is copied in at bind time, so toggling it later reaches the nested list
            // only after a rebind.
            adapter.setEditMode(editMode)
            adapter.setListener(object : RelationDetailAdapter2.OnRelationActionListener {
                override fun onActionClick(bItem: RankInfo?, pos: Int) {
                    bItem?.let {
                        dispatchItemClick(it)
                    }
                }

                // Delete reports the outer group with the nested index, while name choice reports
                // the nested item itself.
                override fun onDeleteRelation(bItem: RankInfo?, pos: Int) {
                    listener?.onDeleteClick(dItem, pos)
                }

                override fun onChooseName(bItem: RankInfo?, pos: Int) {
                    listener?.onNameClick(bItem, pos)
                }
            })
            holder.otherLayout?.adapter = adapter

            // While a finger is down on the nested list, swipe-back is turned off; UP or CANCEL
            // turns it back on. Other actions, such as MOVE, leave it unchanged.
            if (activity is SwipeBackActivity) {
                holder.otherLayout?.touchInterceptListener = BaseRecyclerView.TouchInterceptListener {
                    if (it.action == MotionEvent.ACTION_DOWN) {
                        (activity as SwipeBackActivity)?.setSwipeBackEnable(false)
                    } else if (it.action == MotionEvent.ACTION_CANCEL || it.action == MotionEvent.ACTION_UP) {
                        (activity as SwipeBackActivity)?.setSwipeBackEnable(true)
                    }
                }
            }

        }

    }

    /**
     * Every item click reports position -1, so listeners must identify the row from the RankInfo
     * alone.
     */
    private fun dispatchItemClick(dItem: RankInfo) {
        listener?.onItemClick(dItem, -1)

    }


    @SuppressLint("NotifyDataSetChanged")
    fun setDataList(list: ArrayList<RankInfo>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Read when a click happens, not at bind time, so a listener set after binding still receives
     * clicks from rows already bound.
     */
    private var listener: RelationActionListener? = null

    fun setListener(listener: RelationActionListener) {
        this.listener = listener
    }

    fun setEditMode(edit: Boolean) {
        this.editMode = edit
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
    }

    /**
     * Looks up every view once, at creation. Views under singleCell are searched only inside it.
     * All fields are nullable, so a view the layout lacks just skips the matching updates.
     */
    private inner class RelationViewHolder(itemView: View ) : RecyclerView.ViewHolder(itemView) {
        val singleCell = itemView.findViewById<View>(R.id.singleCell)
        val titleIcon = itemView.findViewById<ImageView>(R.id.titleIcon)
        val relationTitleTxt = itemView.findViewById<TextView>(R.id.relationTitleTxt)
        val icon = singleCell?.findViewById<ImageView>(R.id.icon)
        val iconFrame = singleCell?.findViewById<ImageView>(R.id.iconFrame)
        val relationUserName = singleCell?.findViewById<TextView>(R.id.relationUserName)
        val relationBtn = singleCell?.findViewById<Button>(R.id.relationBtn)
        val relationTripName = singleCell?.findViewById<TextView>(R.id.relationTripName)
        val otherLayout = itemView.findViewById<BaseRecyclerView>(R.id.other_layout)
        val delConstraint = itemView.findViewById<View>(R.id.delConstraint)
        val chooseNameTips = itemView.findViewById<TextView>(R.id.choose_name_tips)
        val relationNameLevel = itemView.findViewById<FrameLayout>(R.id.relation_name_level)
        val relationIcon = itemView.findViewById<RoundedImageView2>(R.id.relation_icon)
        val relationNameText = itemView.findViewById<TextView>(R.id.relation_name_text)
        val relationBgIcon = itemView.findViewById<ImageView>(R.id.relation_bg_icon)
        val relationLevelText = itemView.findViewById<TextView>(R.id.relation_level_text)
        val relationColorsCard = itemView.findViewById<CustomCardView>(R.id.relation_colors_card)
        val newRelationLiner = itemView.findViewById<RelativeLayout>(R.id.new_relation_liner)
        val relationNameLiner = itemView.findViewById<LinearLayout>(R.id.relation_name_liner)
        /**
         * Captured before any bind can replace the name row's params. This is the restore value
         * the alignment pass uses.
         */
        val relationNameLinerParams: ViewGroup.LayoutParams? = relationNameLiner?.layoutParams

    }

}
