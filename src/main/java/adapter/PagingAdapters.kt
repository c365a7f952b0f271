package adapter

import android.view.ViewGroup
import androidx.paging.PagingData
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/** Paged list adapter whose rows are bound by [convert] with the item already looked up. */
abstract class BasePagingAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    diffCallback: DiffUtil.ItemCallback<T>,
) : PagingDataAdapter<T, VH>(diffCallback) {

    /** Binds [item], the row at [position]; [payload] is the first change payload, if any. */
    abstract fun convert(holder: VH, viewType: Int, item: T, position: Int, payload: Any?)

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position) ?: return
        convert(holder, getItemViewType(position), item, position, null)
    }

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        val item = getItem(position) ?: return
        convert(holder, getItemViewType(position), item, position, payloads.firstOrNull())
    }
}

/** Paged list adapter with binding row holders; pages arrive through [submitResource]. */
abstract class BindingListAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    diffCallback: DiffUtil.ItemCallback<T>,
) : PagingDataAdapter<T, VH>(diffCallback) {

    abstract fun onBindViewHolder(holder: VH, viewType: Int, item: T, position: Int, payload: Any?)

    abstract fun onCreateBindingViewHolder(parent: ViewGroup, viewType: Int): VH

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = onCreateBindingViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position) ?: return
        onBindViewHolder(holder, getItemViewType(position), item, position, null)
    }

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        val item = getItem(position) ?: return
        onBindViewHolder(holder, getItemViewType(position), item, position, payloads.firstOrNull())
    }

    /** Shows [data]; suspends until it has replaced the previous pages. */
    suspend fun submitResource(data: PagingData<T>) = submitData(data)

    /** Position of the last row, -1 when the list is empty. */
    fun bindingAdapterPositionLast(): Int = itemCount - 1
}

/** Paged list adapter whose rows are made by [onCreateItemViewHolder] and bound by [onBindItem]. */
abstract class BaseItemAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    diffCallback: DiffUtil.ItemCallback<T>,
) : PagingDataAdapter<T, VH>(diffCallback) {

    abstract fun onBindItem(holder: VH, viewType: Int, item: T, position: Int, payload: Any?)

    abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): VH

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = onCreateItemViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position) ?: return
        onBindItem(holder, getItemViewType(position), item, position, null)
    }

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        val item = getItem(position) ?: return
        onBindItem(holder, getItemViewType(position), item, position, payloads.firstOrNull())
    }

    /** The loaded item at [position], or null outside the list or for a slot not loaded yet. */
    fun getItemOrNull(position: Int): T? = if (position in 0 until itemCount) getItem(position) else null
}
