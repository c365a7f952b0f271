/*
 * Lists Song items in rows built by the private Holder and shows each song's download percent from
 * the progress map. The SongActionListener callbacks write that map, a ConcurrentHashMap keyed by
 * song id, then post through runOnUiThread a pass that rebinds only the visible rows whose holder
 * carries that id. release stops those redraws and drops the ListView; resume allows them again
 * and refreshes the whole list. bindTo must be called before any row can be redrawn in place.
 */
package adapter

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import java.util.concurrent.ConcurrentHashMap
import app.chorus.download.SongActionListener
import com.app.hero.ui.player.kt.PriviNixDownloadActivity
import model.Song

/**
 * The youngsters-mode song list: one row per song with its name, singer, download progress and a
 * sing button that opens the song's download-and-play screen. Registered with the download
 * manager by its screen, it redraws a row when that song's progress changes.
 */
class YoungstersSongAdapter(private val activity: Activity) : BaseAdapter(), SongActionListener {
    private val songs = ArrayList<Song>()
    /**
     * Maps song id to percent; a missing id shows no state text, and onSongReady removes an entry
     * to clear it.
     */
    private val progress = ConcurrentHashMap<String, Int>()
    private var listView: ListView? = null
    private var scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE
    /**
     * Set by release and cleared by resume; while it is true, progress still reaches the map but
     * no row is redrawn.
     */
    private var released = false

    fun bindTo(view: ListView) {
        listView = view
    }

    /**
     * The progress map stays filled, so the full redraw in resume shows the latest percent for
     * each song.
     */
    fun release() {
        released = true
        listView = null
    }

    fun resume() {
        released = false
        notifyDataSetChanged()
    }

    /** Progress redraws wait while the list is flung; the idle state redraws what is on screen. */
    fun setScrollState(state: Int) {
        scrollState = state
        // redraw skips updates during a fling, so reaching idle rebinds every row to catch up.
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) notifyDataSetChanged()
    }

    fun clear() {
        songs.clear()
        progress.clear()
    }

    /**
     * Anything that is not a Song is dropped; nothing here notifies, so the new songs show at the
     * list's next redraw.
     */
    fun addAll(items: Collection<*>) {
        items.filterIsInstance<Song>().forEach { songs.add(it) }
    }

    override fun getCount(): Int = songs.size

    override fun getItem(position: Int): Any = songs[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: android.view.View?, parent: ViewGroup): android.view.View {
        // A recycled view brings its Holder in its tag; otherwise a new Holder builds the row and
        // sets the tag itself.
        val holder = convertView?.tag as? Holder ?: Holder(parent)
        val song = songs[position]
        // The holder keeps the id so redraw can find this row among the list's children later.
        holder.songId = song.songId
        holder.name.text = song.songName ?: song.name
        holder.singer.text = song.singerName
        holder.action.setOnClickListener { PriviNixDownloadActivity.launchWithMode(3, song, activity) }
        bindProgress(holder)
        return holder.root
    }

    private fun bindProgress(holder: Holder) {
        // A holder with no id, or an id with no progress, shows empty state text; a stored 42
        // shows "42%".
        val percent = holder.songId?.let { progress[it] }
        holder.state.text = if (percent == null) "" else "$percent%"
    }

    private fun redraw(songId: String?) {
        // Returns early for a song with no id, after release, or during a fling; the map is
        // already updated, so a later bind shows the value.
        if (songId == null || released || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) return
        activity.runOnUiThread {
            // release may drop the ListView between posting and running, so it is read inside the
            // posted block.
            val view = listView ?: return@runOnUiThread
            for (i in 0 until view.childCount) {
                val holder = view.getChildAt(i).tag as? Holder ?: continue
                if (holder.songId == songId) bindProgress(holder)
            }
        }
    }

    override fun onSongProgress(song: Song, progress: Int) {
        song.songId?.let { this.progress[it] = progress }
        redraw(song.songId)
    }

    override fun onSongFinished(song: Song) {
        // A finished song shows 100% until onSongReady removes the entry.
        song.songId?.let { progress[it] = 100 }
        redraw(song.songId)
    }

    override fun onSongReady(song: Song) {
        song.songId?.let { progress.remove(it) }
        redraw(song.songId)
    }

    override fun onTagChanged(tag: String, value: Int) = Unit

    private class Holder(parent: ViewGroup) {
        val root = LinearLayout(parent.context)
        val name: TextView
        val singer: TextView
        val state: TextView
        val action: TextView
        var songId: String? = null

        init {
            val density = parent.resources.displayMetrics.density
            root.orientation = LinearLayout.HORIZONTAL
            root.gravity = Gravity.CENTER_VERTICAL
            root.minimumHeight = (60 * density).toInt()
            val pad = (12 * density).toInt()
            root.setPadding(pad, 0, pad, 0)
            val texts = LinearLayout(parent.context)
            texts.orientation = LinearLayout.VERTICAL
            root.addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            name = text(parent, 15f, Color.rgb(0x33, 0x33, 0x33))
            texts.addView(name)
            singer = text(parent, 12f, Color.rgb(0x99, 0x99, 0x99))
            texts.addView(singer)
            state = text(parent, 12f, Color.rgb(0x99, 0x99, 0x99))
            root.addView(state)
            action = text(parent, 14f, Color.rgb(0xFB, 0x55, 0x72))
            action.text = "演唱"
            action.setPadding(pad, pad / 2, 0, pad / 2)
            root.addView(action)
            root.tag = this
        }

        private fun text(parent: ViewGroup, size: Float, color: Int) = TextView(parent.context).apply {
            textSize = size
            setTextColor(color)
        }
    }
}
