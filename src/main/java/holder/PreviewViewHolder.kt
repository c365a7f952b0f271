package holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A pager page that is one preview view, drawn by its adapter. */
class PreviewViewHolder(view: View) : RecyclerView.ViewHolder(view)
