/*
 * Binds each entry of one RankInfo's item list into a mini relation card in a RecyclerView and
 * picks the card's layout from the entry's status. Status 3 shows the related user with avatar,
 * name, title and an intimacy badge, and the badge palette is chosen by the RankInfo's getTotal
 * value; status 1 and every other status show a placeholder avatar with status text. The owning
 * screen supplies an OnRelationActionListener for action, delete and name-choice taps, and turns
 * edit mode on or off to show delete controls. Neither setter rebinds rows, so the caller has to
 * refresh the adapter before a change appears.
 */
package app.relation

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chorus.download.UserSession
import image.ImageLoader2
import app.util.Logger
import app.util.colorOf
import app.util.setHidden
import app.util.withAlpha
import com.app.hero.ui.R
import com.app.hero.ui.talentspace.UserSpaceInfoActivity
import com.app.hero.ui.tools.CustomCardView
import config.RankInfo

class RelationDetailAdapter2(
    private val activity: Activity?,
    relationInfo: RankInfo,
    private val userId:String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Every callback receives this whole RankInfo rather than the tapped entry, so listeners look
     * the entry up by the position they are given.
     */
    private var relationInfo: RankInfo? = relationInfo

    /**
     * Implemented by the host screen; pos is the adapter position that was captured when the row
     * was bound.
     */
    interface OnRelationActionListener {
        fun onActionClick(relationInfo: RankInfo?, pos: Int)
        fun onDeleteRelation(relationInfo: RankInfo?, pos: Int)
        fun onChooseName(relationInfo: RankInfo?, pos: Int)
    }
    private var listener: OnRelationActionListener? = null

    fun setListener(listener: OnRelationActionListener?) {
        this.listener = listener
    }

    /**
     * Every view is looked up as nullable, so a layout without one of these ids only skips that
     * part of the bind.
     */
    private inner class RelationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView? = itemView.findViewById(R.id.icon_mini)
        val iconFrame: ImageView? = itemView.findViewById(R.id.iconFrame_mini)
        val userName: TextView? = itemView.findViewById(R.id.relationUserName_mini)
        val actionButton: Button? = itemView.findViewById(R.id.relationBtn_mini)
        val tripText: TextView? = itemView.findViewById(R.id.relationTrip_mini)
        val tripNameText: TextView? = itemView.findViewById(R.id.relationTripName_mini)
        val deleteConstraint: View? = itemView.findViewById(R.id.delConstraint_mini)
        val durationLayout: LinearLayout? = itemView.findViewById(R.id.relation_mini_duration_liner)
        val durationText: TextView? = itemView.findViewById(R.id.relation_mini_duration)
        val chooseNameTips: TextView? = itemView.findViewById(R.id.choose_name_tips_mini)
        val nameLevelLayout: FrameLayout? = itemView.findViewById(R.id.relation_name_level_mini)
        val levelText : TextView? = itemView.findViewById(R.id.relation_level_text_mini)
        val colorsCard : CustomCardView? = itemView.findViewById(R.id.relation_colors_card)
        val bgIcon : ImageView? = itemView.findViewById(R.id.relation_bg_icon_mini)
        val nameText : TextView? = itemView.findViewById(R.id.relation_name_text_mini)
        val relationIcon : ImageView? = itemView.findViewById(R.id.relation_icon_mini)
    }

    /**
     * Read only during binding, so toggling it changes rows only as they are bound again.
     */
    private var editMode = false
    fun setEditMode(editModeOn: Boolean) {
        editMode = editModeOn
    }

    /**
     * The row count is the size of the RankInfo's item list.
     */
    override fun getItemCount(): Int {
        return relationInfo?.getItems()!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as RelationViewHolder
        // getOrNull gives null for an index past the end, and a null entry falls through to the
        // else branch of the status switch.
        val relationItem = relationInfo?.getItems()?.getOrNull(position)
        // Delete is offered only in edit mode for an entry whose userId is non-empty and parses to
        // a positive number; the elvis binds before the comparison, so "12" gives 12 > 0 and shows
        // delete, while "0" hides it.
        if(editMode&&!relationItem?.userId.isNullOrEmpty()&&relationItem?.userId?.toInt()?:0>0){
            viewHolder.deleteConstraint?.visibility=View.VISIBLE
            // The lambda captures the position at bind time, so if rows move without a rebind it
            // reports the old index.
            viewHolder.deleteConstraint?.findViewById<View>(R.id.delRelationBtn)
                ?.setOnClickListener { v->
                    listener?.onDeleteRelation(relationInfo,position)
                }
        }else{
            viewHolder.deleteConstraint?.visibility=View.GONE

        }
        // The frame image uses the RankInfo's getName value as its source, and every row in the
        // list gets the same frame.
        ImageLoader2.loadImage(holder.iconFrame, relationInfo?.getName())
        // Hidden on every bind and shown again only in the status 3 branch, so a recycled holder
        // never keeps tips from another row.
        holder.chooseNameTips?.setHidden(true)
        when (relationItem?.status) {
            3 -> {
                // related user: avatar, name, title and intimacy
                holder.actionButton?.visibility=View.GONE
                holder.tripText?.visibility= View.GONE
                ImageLoader2.loadImageWithPlaceholder(holder.icon, relationItem.avatarUrl, R.drawable.user_def_icon2)
                holder.userName?.text=relationItem.userName
                holder.userName?.visibility= View.VISIBLE
                holder.icon?.setOnClickListener(View.OnClickListener { v: View? ->
                    UserSpaceInfoActivity.launch(activity, relationItem.userId)
                })
                // The name-choice prompt appears only when the profile being shown belongs to the
                // signed-in user and the entry allows editing.
                if(userId==UserSession.getInstance()?.uId&&relationItem.canEdit){
                    holder.chooseNameTips?.setHidden(false)
                    if(relationItem.nameRequestPending){
                        // Reads as "name change request pending", shown while a title request is
                        // awaiting an answer.
                        holder.chooseNameTips?.text="修改称呼申请中>"
                    }else{
                        // Reads as "choose what to call them".
                        holder.chooseNameTips?.text="选择对TA的称呼>"
                    }
                    holder.chooseNameTips?.setOnClickListener {
                        listener?.onChooseName(relationInfo,position)
                    }
                }
                // A missing or empty title hides the title text and its background and changes the
                // gradient to a flat light colour below.
                val isEmpty = relationItem.nameTitle.isNullOrEmpty()
                // The badge is hidden and the name centred first, and the intimacy branch undoes
                // this only when the value is positive, so a recycled holder does not keep an
                // earlier row's badge.
                holder.nameLevelLayout?.setHidden(true)
                holder.userName?.setGravity(Gravity.CENTER)
                // INVISIBLE, unlike GONE, keeps the background's space in the layout when there is
                // no title.
                holder.bgIcon?.visibility=if(isEmpty) View.INVISIBLE else View.VISIBLE
                holder.nameText?.setHidden(isEmpty)
                holder.nameText?.text=relationItem.nameTitle
                holder.durationText?.text="${relationItem.intimacyLevel}"
                holder.durationLayout?.setHidden(false)
                // A positive intimacy value shows the level badge; at 0 or below, only the
                // duration line with the intimacy level is shown.
                if(relationItem.intimacyValue>0){
                    if(!isEmpty){
                        // With both a title and a badge the name moves to the start, so the badge
                        // and title can sit beside it.
                        holder.userName?.setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
                    }
                    holder.nameLevelLayout?.setHidden(false)
                    // The default tag is shown at once and stays if the image from getUrl fails to
                    // load.
                    holder.relationIcon?.setImageResource(R.drawable.intimacy_def_tag)
                    ImageLoader2.loadImage(holder.relationIcon, relationInfo?.getUrl())
                    holder.levelText?.text="${relationItem.intimacyValue}"
                    Logger.log(TAG,"relationInfo?.type ${relationInfo?.getTotal()}")
                    // getTotal values 1 to 6 each select a background drawable, a level text
                    // colour and a gradient; any other value leaves all three as an earlier bind
                    // of this holder set them.
                    when(relationInfo?.getTotal()){
                        1->{
                            holder.bgIcon?.setImageResource(R.drawable.intimacy_grade_bg_cp)
                            holder.levelText?.setTextColor(withAlpha(0xC14D16,1.0f))
                            if(!isEmpty){
                                // With a title the card gets a two-stop gradient; without one,
                                // both stops are the same colour, which gives a flat fill, e.g.
                                // 254, 225, 183 for both in this case.
                                holder.colorsCard?.setGradientColors(intArrayOf(colorOf(252, 77, 143, 1.0f), colorOf(252, 161, 113, 1.0f)))
                            }else{
                                holder.colorsCard?.setGradientColors(intArrayOf(colorOf(254, 225, 183, 1.0f), colorOf(254, 225, 183, 1.0f)))
                            }
                        }
                        2->{
                            holder.bgIcon?.setImageResource(R.drawable.intimacy_grade_bg_teacher)
                            holder.levelText?.setTextColor(withAlpha(0x4B96D8,1.0f))
                            if(!isEmpty){
                                holder.colorsCard?.setGradientColors(intArrayOf(colorOf(67, 163, 247, 1.0f), colorOf(110, 207, 245, 1.0f)))
                            }else{
                                holder.colorsCard?.setGradientColors(intArrayOf(colorOf(209, 226, 253, 1.0f), colorOf(209, 226, 253, 1.0f)))
                            }
                        }
                        3->{
                            holder.bgIcon?.setImageResource(R.drawable.intimacy_grade_bg_student)
                            holder.levelText?.setTextColor(withAlpha(0x8965F1,1.0f))
                            if(!isEmpty){
                                holder.colorsCard?.setGradientColors(intArrayOf(colorOf(141, 105, 251, 1.0f), colorOf(131, 166, 252, 1.0f)))
                            }else{
                                holder.colorsCard?.setGradientColors(intArrayOf(colorOf(198, 218, 252, 1.0f), colorOf(198, 218, 252, 1.0f)))
                            }
                        }
                        4->{
                            holder.bgIcon?.setImageResource(R.drawable.intimacy_grade_bg_brother)
                            holder.levelText?.setTextColor(withAlpha(0x2FB7C8,1.0f))
                            if(!isEmpty){
                                holder.colorsCard?.setGradientColors(intArrayOf(colorOf(43, 210, 230, 1.0f), colorOf(76, 240, 203, 1.0f)))
                            }else{
                                holder.colorsCard?.setGradientColors(intArrayOf(colorOf(177, 254, 236, 1.0f), colorOf(177, 254, 236, 1.0f)))
                            }
                        }
                        5->{
                            holder.bgIcon?.setImageResource(R.drawable.intimacy_grade_bg_sister)
                            holder.levelText?.setTextColor(withAlpha(0xC14D16,1.0f))
                            if(!isEmpty){
                                holder.colorsCard?.setGradientColors(intArrayOf(colorOf(252, 144, 44, 1.0f), colorOf(253, 223, 148, 1.0f)))
                            }else{
                                holder.colorsCard?.setGradientColors(intArrayOf(colorOf(254, 236, 208, 1.0f), colorOf(254, 236, 208, 1.0f)))
                            }
                        }
                        6->{
                            holder.bgIcon?.setImageResource(R.drawable.intimacy_grade_bg_guardian)
                            holder.levelText?.setTextColor(withAlpha(0xED6274,1.0f))
                            if(!isEmpty){
                                holder.colorsCard?.setGradientColors(intArrayOf(colorOf(250, 104, 127, 1.0f), colorOf(253, 142, 172, 1.0f)))
                            }else{
                                holder.colorsCard?.setGradientColors(intArrayOf(colorOf(251, 216, 236, 1.0f), colorOf(251, 216, 236, 1.0f)))
                            }
                        }
                    }
                }
                holder.tripNameText?.visibility= View.VISIBLE
                holder.tripNameText?.text=relationItem.tripName
            }

            // Status 1 shows the action button and the entry's status text in place of user
            // details, and clears the avatar's click handler so it no longer opens a profile.
            1 -> {
                holder.userName?.visibility= View.GONE
                holder.tripNameText?.visibility= View.GONE
                holder.actionButton?.visibility= View.VISIBLE
                holder.durationLayout?.setHidden(true)
                holder.nameLevelLayout?.setHidden(true)
                holder.icon?.setOnClickListener(null)
                holder.icon?.setImageResource(R.drawable.user_def_icon2)
                holder.tripText?.text = relationItem.statusText
                holder.tripText?.visibility= View.VISIBLE
            }

            else -> {
                holder.actionButton?.visibility= View.GONE
                holder.userName?.visibility= View.GONE
                holder.tripNameText?.visibility= View.GONE
                holder.durationLayout?.setHidden(true)
                holder.nameLevelLayout?.setHidden(true)
                holder.icon?.setOnClickListener(null)
                holder.icon?.setImageResource(R.drawable.user_def_icon2)
                // Safe calls are needed here because a null entry reaches this branch.
                holder.tripText?.text = relationItem?.statusText
                holder.tripText?.visibility= View.VISIBLE
            }
        }
        // The button label is set only when viewing someone else's profile; on the user's own
        // profile it keeps the text from the layout.
        if(userId!=UserSession.getInstance().uId){
            if(relationInfo?.getTotal()==6){
                // Reads as "guard them", used when getTotal is 6; every other value gets "send
                // request".
                holder.actionButton?.setText("守护Ta")
            }else{
                holder.actionButton?.setText("发送申请")
            }

        }
        // Set on every row whatever its status, even where the button is hidden.
        holder.actionButton?.setOnClickListener { listener?.onActionClick(relationInfo,position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the inflated item itself; parent
        // is passed only so the layout params can be resolved.
        val itemView: View = LayoutInflater.from(activity).inflate(R.layout.relation_detail_cell_mini_layout, parent, false)
        return RelationViewHolder(itemView)
    }

    companion object {
        /**
         * Tag used with Logger when the intimacy palette is chosen.
         */
        private const val TAG = "RelationDetailInfoMiniAdapter"
    }
}
