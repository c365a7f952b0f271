package holder

import android.view.View
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import click.ItemClickDelegate

/**
 * A list row holding its view binding. Set as a view's click listener, it reports the click with
 * the row's current position to the listener it was made with.
 */
class BindingViewHolder<VB : ViewBinding>(
    val binding: VB,
    private val listener: ItemClickDelegate.OnItemClickListener? = null,
) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

    override fun onClick(v: View) {
        val position = bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) {
            listener?.onItemClick(v, position)
        }
    }

    fun getString(@StringRes resId: Int, vararg formatArgs: Any?): String =
        itemView.context.getString(resId, *formatArgs)
}
