/*
 * Builds each row in code, a square picture with the name beside it, and binds rooms from the list
 * last passed to submit. submit replaces the whole list and redraws every row. Each bind sets the
 * row's click listener again, so a recycled row reports the room it now shows.
 */
package com.app.hero.ui.live.list

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.hero.ui.R
import com.bumptech.glide.Glide
import model.RoomInfo

/** Rows of a K-room list: the room's picture and name; a tap goes to [onRoomClick]. */
class RoomRowAdapter(private val onRoomClick: (RoomInfo) -> Unit) :
    RecyclerView.Adapter<RoomRowAdapter.RoomHolder>() {
    /**
     * Replaced as a whole by submit and never changed in place.
     */
    private var rooms: List<RoomInfo> = emptyList()

    class RoomHolder(val row: LinearLayout, val picture: ImageView, val name: TextView) :
        RecyclerView.ViewHolder(row)

    fun submit(list: List<RoomInfo>) {
        rooms = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomHolder {
        // 56 dp in pixels: at density 3 this is 168 px, used for both sides of the picture and the
        // row's height.
        val size = (56 * parent.resources.displayMetrics.density).toInt()
        val row = LinearLayout(parent.context)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val picture = ImageView(parent.context)
        picture.scaleType = ImageView.ScaleType.CENTER_CROP
        row.addView(picture, LinearLayout.LayoutParams(size, size))
        val name = TextView(parent.context)
        // The gap before the name is a quarter of the picture size, 42 px at density 3.
        name.setPadding(size / 4, 0, 0, 0)
        // Zero width with weight 1 lets the name take the rest of the row.
        row.addView(name, LinearLayout.LayoutParams(0, size, 1f))
        return RoomHolder(row, picture, name)
    }

    override fun onBindViewHolder(holder: RoomHolder, position: Int) {
        val room = rooms[position]
        // A room without a title shows its name.
        holder.name.text = room.title ?: room.name
        // Uses photo when imageUrl is null; the placeholder shows while loading.
        Glide.with(holder.picture).load(room.imageUrl ?: room.photo)
            .placeholder(R.drawable.user_default_icon).into(holder.picture)
        holder.row.setOnClickListener { onRoomClick(room) }
    }

    override fun getItemCount(): Int = rooms.size
}
