package app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.click.ItemClickDelegate
import m3.PageBinding

/**
 * Row holder that keeps the row's [binding]. Set it as a click (or long-click) listener on views
 * of the row: the listener then learns the view and the row's position.
 */
class BindingViewHolder<B : PageBinding>(
    val binding: B,
    private val listener: ItemClickDelegate.OnItemClickListener? = null,
) : RecyclerView.ViewHolder(binding.root), View.OnClickListener, View.OnLongClickListener {

    /** A string of the row's context, formatted with [args]. */
    fun getString(resId: Int, vararg args: Any): String = itemView.context.getString(resId, *args)

    override fun onClick(v: View) {
        val position = bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) listener?.onItemClick(v, position)
    }

    override fun onLongClick(v: View): Boolean {
        val position = bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION || listener == null) return false
        listener.onItemLongClick(v, position)
        return true
    }
}
