package adapter

import android.view.View

/** Listener of a row's clicks: the row itself, or one of the views inside it. */
object ItemClickSupport {
    interface Listener {
        fun onItemClick(view: View, position: Int)

        fun onItemChildClick(view: View, position: Int)
    }
}

/** Listener of a row's clicks: the row itself, or one of the views inside it. */
object OnItemViewEventPresenter {
    interface OnItemViewEventListener {
        fun onItemCilck(v: View, index: Int)

        fun onItemViewEvent(v: View, index: Int)
    }
}

/** Listener of a chat row's clicks: the row itself, or the sender's avatar or name. */
object ItemClickDelegate {
    interface OnItemClickListener {
        fun onUserClick(view: View, position: Int)

        fun onUserIdentityClick(view: View, position: Int)
    }
}
