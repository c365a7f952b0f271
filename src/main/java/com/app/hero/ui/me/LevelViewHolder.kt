/*
 * Wraps one row view for LevelAdapter; getLevelText looks up its text view on every call instead
 * of caching it.
 */
package com.app.hero.ui.me

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.hero.ui.R

class LevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  fun getLevelText(): TextView {
    return itemView.findViewById(R.id.level_holder_text)
  }
}
