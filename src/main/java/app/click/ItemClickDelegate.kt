package app.click

import android.view.View

/** Forwards clicks on a list row's views to a listener, with the row's position. */
object ItemClickDelegate {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)

        fun onItemLongClick(view: View, position: Int) {}
    }
}
