package adapter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bgmusic.BgMusicDownloadQueue
import app.live.LiveManager
import app.model.BgMusicItem
import java.util.Collections

/**
 * The host's background music lists. Mode 1 is the room's own playlist: a tap plays the track
 * and rows can be reordered. The other modes list tracks to add: a tap downloads the track
 * through [downloads], which puts it in the playlist when done. A loading row follows the tracks
 * while a page loads.
 */
class SongAdapter(
    private val context: Context,
    private val mode: Int,
    private val downloads: BgMusicDownloadQueue,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<BgMusicItem>()
    private var loadingVisible = false

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /** Only the BgMusicItems of [list] are added. */
    fun addAll(list: List<*>) {
        items.addAll(list.filterIsInstance<BgMusicItem>())
        notifyDataSetChanged()
    }

    fun isLoadingVisible(): Boolean = loadingVisible

    fun setLoadingVisible(visible: Boolean) {
        if (loadingVisible == visible) return
        loadingVisible = visible
        if (visible) notifyItemInserted(items.size) else notifyItemRemoved(items.size)
    }

    /** The number of tracks, without the loading row. */
    fun dataCount(): Int = items.size

    /** Swaps two tracks of the playlist, as the playlist itself stores the order. */
    fun moveItem(from: Int, to: Int) {
        Collections.swap(items, from, to)
        if (mode == 1) {
            LiveManager.getInstance().getAudioConfig().moveItem(from, to)
        }
        notifyItemMoved(from, to)
    }

    override fun getItemCount(): Int = items.size + if (loadingVisible) 1 else 0

    override fun getItemViewType(position: Int): Int = if (position < items.size) TYPE_SONG else TYPE_LOADING

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val pad = (10 * context.resources.displayMetrics.density).toInt()
        if (viewType == TYPE_LOADING) {
            val row = LinearLayout(context).apply {
                gravity = Gravity.CENTER
                setPadding(pad, pad, pad, pad)
                addView(ProgressBar(context))
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return object : RecyclerView.ViewHolder(row) {}
        }
        return SongHolder(LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(pad, pad, pad, pad)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is SongHolder) return
        val item = items[position]
        holder.name.text = listOfNotNull(item.getName(), item.getArtist()).filter { it.isNotEmpty() }.joinToString(" - ")
        // Progress shows only while the track downloads.
        holder.state.text = if (downloads.isDownloading(item)) "${(item.getProgress() * 100).toInt()}%" else ""
        holder.itemView.setOnClickListener { onSongClick(item) }
    }

    private fun onSongClick(item: BgMusicItem) {
        if (mode == 1) {
            LiveManager.getInstance().changeBgMusic(item.getId())
        } else if (!downloads.isDownloading(item)) {
            downloads.addItem(item)
            notifyItemChanged(items.indexOf(item))
        }
    }

    private inner class SongHolder(row: LinearLayout) : RecyclerView.ViewHolder(row) {
        val name = TextView(context).apply { setTextColor(Color.WHITE) }
        val state = TextView(context).apply { setTextColor(Color.WHITE) }

        init {
            row.addView(name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(state, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    private companion object {
        const val TYPE_SONG = 0
        const val TYPE_LOADING = 1
    }
}
