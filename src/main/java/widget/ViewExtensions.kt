package widget

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The inflater of this view's context, for item bindings. */
val View.inflater: LayoutInflater
    get() = LayoutInflater.from(context)

/**
 * Puts [space] pixels between neighbouring items: between rows and columns of a grid, between
 * items along a linear list, never before the first one or after the last.
 */
class LmItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        when (val lm = parent.layoutManager) {
            is GridLayoutManager -> {
                val spanCount = lm.spanCount
                val lp = view.layoutParams as GridLayoutManager.LayoutParams
                val column = lp.spanIndex
                val row = lm.spanSizeLookup.getSpanGroupIndex(position, spanCount)
                val across = column * space / spanCount
                val after = space - (column + lp.spanSize) * space / spanCount
                if (lm.orientation == RecyclerView.VERTICAL) {
                    outRect.left = across
                    outRect.right = after
                    if (row > 0) outRect.top = space
                } else {
                    outRect.top = across
                    outRect.bottom = after
                    if (row > 0) outRect.left = space
                }
            }
            is LinearLayoutManager -> {
                if (position == 0) return
                if (lm.orientation == RecyclerView.VERTICAL) outRect.top = space else outRect.left = space
            }
            else -> if (position > 0) outRect.top = space
        }
    }
}
