/*
 * Shows a single footer item for a paging load state: setLoadState stores the state and sends the
 * matching RecyclerView notification at position 0. The final adapter methods read that stored
 * state to report zero or one item and to create and bind its holder. Subclasses decide when the
 * item shows and supply the holder.
 */
package app.paging

import android.view.ViewGroup
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView

abstract class LoadStateAdapter<VH : RecyclerView.ViewHolder> :
    RecyclerView.Adapter<VH>() {

    /**
     * Starts as not loading, so under the default rule no item shows until a Loading or Error
     * state arrives.
     */
    private var loadState: LoadState = LoadState.NotLoading(false)

    fun setLoadState(loadState: LoadState) {
        if (this.loadState != loadState) {
            val wasVisible = shouldShowLoadState(this.loadState)
            val isVisible = shouldShowLoadState(loadState)
            // With the default rule, Loading to NotLoading removes position 0, NotLoading to Error
            // inserts it, and Loading to Error changes it.
            when {
                wasVisible && !isVisible -> notifyItemRemoved(0)
                !wasVisible && isVisible -> notifyItemInserted(0)
                wasVisible && isVisible -> notifyItemChanged(0)
            }
            this.loadState = loadState
        }
    }

    final override fun getItemCount(): Int {
        return if (shouldShowLoadState(loadState)) 1 else 0
    }

    final override fun getItemViewType(position: Int): Int {
        return getLoadStateViewType(loadState)
    }

    final override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VH {
        return createLoadStateViewHolder(parent, loadState)
    }

    final override fun onBindViewHolder(holder: VH, position: Int) {
        bindLoadStateViewHolder(holder, loadState)
    }

    open fun shouldShowLoadState(loadState: LoadState): Boolean {
        return loadState is LoadState.Loading || loadState is LoadState.Error
    }

    open fun getLoadStateViewType(loadState: LoadState): Int {
        return 0
    }

    abstract fun createLoadStateViewHolder(
        parent: ViewGroup,
        loadState: LoadState
    ): VH

    abstract fun bindLoadStateViewHolder(
        holder: VH,
        loadState: LoadState
    )
}
