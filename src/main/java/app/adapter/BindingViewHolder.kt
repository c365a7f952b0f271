package app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.click.ItemClickDelegate
import m3.PageBinding

/**
 * Row holder that keeps the row's [binding]. Set it as a click (or long-click) listener on views
 * of the row: its listener then learns the view and the row's position. Listeners that tell the
 * row apart from the views inside it get the row's clicks and its children's separately.
 */
class BindingViewHolder<B : PageBinding> private constructor(
    val binding: B,
    private val click: ((View, Int) -> Unit)?,
    private val longClick: ((View, Int) -> Unit)?,
) : RecyclerView.ViewHolder(binding.root), View.OnClickListener, View.OnLongClickListener {

    constructor(binding: B) : this(binding, null, null)

    constructor(binding: B, listener: ItemClickDelegate.OnItemClickListener?) : this(
        binding,
        listener?.let { l -> { v: View, p: Int -> l.onItemClick(v, p) } },
        listener?.let { l -> { v: View, p: Int -> l.onItemLongClick(v, p) } },
    )

    constructor(binding: B, listener: adapter.ItemClickSupport.Listener) : this(
        binding,
        { v: View, p: Int -> if (v === binding.root) listener.onItemClick(v, p) else listener.onItemChildClick(v, p) },
        null,
    )

    constructor(binding: B, listener: adapter.OnItemViewEventPresenter.OnItemViewEventListener) : this(
        binding,
        { v: View, p: Int -> if (v === binding.root) listener.onItemCilck(v, p) else listener.onItemViewEvent(v, p) },
        null,
    )

    constructor(binding: B, listener: adapter.ItemClickDelegate.OnItemClickListener) : this(
        binding,
        { v: View, p: Int -> if (v === binding.root) listener.onUserClick(v, p) else listener.onUserIdentityClick(v, p) },
        null,
    )

    /** A string of the row's context, formatted with [args]. */
    fun getString(resId: Int, vararg args: Any): String = itemView.context.getString(resId, *args)

    override fun onClick(v: View) {
        val position = bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) click?.invoke(v, position)
    }

    override fun onLongClick(v: View): Boolean {
        val position = bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION || longClick == null) return false
        longClick.invoke(v, position)
        return true
    }
}
