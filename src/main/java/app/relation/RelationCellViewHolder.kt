/*
 * Holds one relation cell's optional checkbox and name views, and sends taps on the whole row to
 * an optional callback together with the position last stored by setPosition.
 */
package app.relation

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.getNullValue
import com.app.hero.ui.R

class RelationCellViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val checkbox: ImageView? = itemView.findViewById(R.id.relation_cell_checkbox)
    val nameText: TextView? = itemView.findViewById(R.id.relation_cell_name)
    private var clickListener: ((Int) -> Unit)? = getNullValue()
    /**
     * Starts at 0, so a tap on a row that was never given a position reports 0.
     */
    private var position: Int = 0

    init {
        itemView.setOnClickListener {
            clickListener?.invoke(position)
        }
    }

    fun setClickListener(listener: ((Int) -> Unit)?) {
        clickListener = listener
    }

    fun setPosition(position: Int) {
        this.position = position
    }
}
