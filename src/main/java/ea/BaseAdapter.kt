package ea

import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * A paging adapter that binds each loaded item through [bindItem]; rows whose item is not loaded
 * yet are left as they are. A partial rebind passes the latest payload, a full bind null.
 */
abstract class BaseAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    diffCallback: DiffUtil.ItemCallback<T>,
) : PagingDataAdapter<T, VH>(diffCallback) {

    abstract fun bindItem(holder: VH, viewType: Int, item: T, position: Int, payload: Any?)

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position) ?: return
        bindItem(holder, getItemViewType(position), item, position, null)
    }

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        val item = getItem(position) ?: return
        bindItem(holder, getItemViewType(position), item, position, payloads.lastOrNull())
    }
}
