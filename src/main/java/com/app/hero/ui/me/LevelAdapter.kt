/*
 * Binds each string pair in infoList, in list order, to one RecyclerView row. The first part is
 * drawn at 18 in black and the second part at 15 in a colour from colorOf.
 */
package com.app.hero.ui.me

import android.app.Activity
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.colorOf
import com.app.hero.ui.R

class LevelAdapter(private val activity: Activity, private val infoList: List<Pair<String, String>>) :
  RecyclerView.Adapter<LevelViewHolder>() {
  override fun onBindViewHolder(holder: LevelViewHolder, position: Int) {
    val entry = infoList[position]
    // Both parts are joined so each can be styled by index; for ("Level ", "12") the text is
    // "Level 12", with the first part at 0..6 and the second at 6..8.
    val spanStr = SpannableString(entry.first + entry.second) // 重组了一下string,给不同部分分位置
    // Passing true makes the size density-independent rather than raw pixels.
    spanStr.setSpan(AbsoluteSizeSpan(18, true), 0, entry.first.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    spanStr.setSpan(ForegroundColorSpan(Color.BLACK), 0, entry.first.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    // If the second part is empty, these spans cover an empty range and nothing is restyled.
    spanStr.setSpan(AbsoluteSizeSpan(15, true), entry.first.length, spanStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    spanStr.setSpan(ForegroundColorSpan(colorOf(104, 101, 101, 1f)), entry.first.length, spanStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    holder.getLevelText().setText(spanStr)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {
    val view = LayoutInflater.from(parent.context)
      .inflate(R.layout.level_holder_layout, parent, false)
    return LevelViewHolder(view)
  }

  override fun getItemCount(): Int {
    return infoList.size
  }


}
