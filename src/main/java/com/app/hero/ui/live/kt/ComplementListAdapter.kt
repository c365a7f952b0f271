/*
 * Shows a ComplementList as RecyclerView rows: a title row, one row per list item, then a cancel
 * row, all inflated from one shared cell layout. Binding hides both the title and button areas,
 * then reveals the one the position needs. Item rows send taps to listener, which stays null until
 * a caller sets it. Subtitle text marked with "{#...#}" becomes underlined links that open the
 * item's URL through openUrl.
 */
package com.app.hero.ui.live.kt

import android.app.Activity
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import text.UserClickSpan
import app.util.colorOf
import app.util.elementAtOrNull
import app.util.setHidden
import com.app.hero.ui.R
import com.app.hero.ui.tools.RoundedTextView

class ComplementListAdapter(private val activity: Activity, private val listInfo: ComplementList) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Draws its span in the given colour with an underline and runs the callback on tap.
     */
    private class UnderlineClickSpan(private val callback: () -> Unit, private val color: Int) : UserClickSpan() {
        override fun onClick(widget: View) {
            callback()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = color
            ds.isUnderlineText = true
        }
    }

    /**
     * Captures one item so a link tap opens that item's itemUrl; a null item passes a null URL.
     */
    private class OpenLinkAction(private val item: ComplementListItem?) : () -> Unit {
        override fun invoke() {
            openUrl(item?.itemUrl)
        }
    }

    /**
     * While null, cancel and item taps do nothing.
     */
    var listener : ComplementActionListener? = null

    private class ComplementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private fun notifyItemClicked(item: ComplementListItem?, adapter: ComplementListAdapter, view: View) {
        /**
         * Only items whose isItemState is true report a tap; taps on other rows are dropped.
         */
        if (null != item && item.isItemState) {
            adapter.listener?.onTaskClicked(item.itemId, item.itemDes)
        }
    }
    private fun ignoreClick(view: View) {}

    // Turns every "{#...#}" section into an underlined, clickable span and strips the markers.
    private fun buildClickableText(text: String, color: Int, callback: () -> Unit): SpannableString {
        // Example "x{#link#}": start=1 and end=7, so the result is "xlink" with the span on 1..5.
        val ssb = SpannableStringBuilder(text)
        var start = text.indexOf("{#")
        var end = text.indexOf("#}")
        while (start >= 0 && end >= 0) {
            val span = UnderlineClickSpan(callback, color)
            // The closing marker is removed first so that start is still valid; removing "{#"
            // first would shift end left by two.
            ssb.delete(end, end + 2)
            ssb.delete(start, start + 2)
            ssb.setSpan(span, start, end - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The search resumes at the end of the new span so text that has already been
            // converted is not scanned again.
            start = ssb.indexOf("{#", end - 2)
            end = ssb.indexOf("#}", end - 2)
        }
        return SpannableString(ssb)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val title = view.findViewById<RelativeLayout>(R.id.cell_title_area)
        val button = view.findViewById<LinearLayout>(R.id.cell_button_area)
        // Rows are recycled, so both areas are hidden first and stale content from another
        // position never shows.
        title?.setHidden(true)
        button?.setHidden(true)

        // With an empty list itemCount is 2, so positions 0 and 1 are the title and cancel rows
        // and the item branch is skipped.
        if (position == 0 || position == itemCount - 1) {
            title?.setHidden(false)
            (title?.findViewWithTag("title_line") as View?)?.setHidden(false)
            val textView = title?.findViewById<RoundedTextView>(R.id.cell_title)
            if (position == 0) {
                textView?.text = listInfo.title
                // Clears any cancel handler left on this recycled view.
                title?.setOnClickListener(null)
            } else {
                (title?.findViewWithTag("title_line") as View?)?.setHidden(true)
                textView?.text = "取消"
                title?.setOnClickListener{onCancelClicked(this,it)}
            }
        }
        if (position in 1..(itemCount - 2)) {
            // Row 0 is the title, so position 1 maps to list element 0.
            val item = listInfo.list.elementAtOrNull(position - 1)
            button?.setHidden(false)
            val titleView = button?.findViewById<RoundedTextView>(R.id.button_title)
            val subTitleView = button?.findViewById<RoundedTextView>(R.id.button_subtitle)
            subTitleView?.setHidden(true)
            val subText = item?.itemSubDes
            // True only when the subtitle is non-null and non-empty.
            if (subText?.isEmpty() == false) {
                subTitleView?.setHidden(false)
                // A click listener makes the subtitle consume its own taps, so they are not
                // delivered to the button area's listener.
                subTitleView?.setOnClickListener(::ignoreClick)
                subTitleView?.text = buildClickableText("$subText", colorOf(41, 166, 255, 1.0f), OpenLinkAction(item))
                // ClickableSpan taps are only dispatched when the TextView uses
                // LinkMovementMethod.
                subTitleView?.movementMethod = LinkMovementMethod.getInstance()
            }
            titleView?.setHidden(false)
            titleView?.text = "${item?.itemDes}"
            button?.setOnClickListener{notifyItemClicked(item, this, it)}
        }
    }

    private fun onCancelClicked(adapter: ComplementListAdapter?, it: View?) {
        adapter?.listener?.onCancel()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Not attached to the parent here; RecyclerView attaches the view itself.
        val view = LayoutInflater.from(activity).inflate(R.layout.complement_list_cell_layout, parent, false)
        return ComplementViewHolder(view)
    }

    // One title row on top and one cancel row at the bottom around the list items.
    override fun getItemCount(): Int {
        return 2 + listInfo.list.size
    }

}
