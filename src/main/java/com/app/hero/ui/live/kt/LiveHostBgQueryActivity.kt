/*
 * Builds its layout in code: a single-line search field above a ListView. The list's ArrayAdapter
 * of names mirrors results index for index, so a tapped position picks the matching item. search
 * resets the word and the paging state, then calls loadPage. loadPage fetches page + 1 on a new
 * thread and applies the reply on the UI thread. The scroll listener calls loadPage while hasMore
 * is set. A tap adds the item to the audio config's list unless an item with the same id is
 * already there.
 */
package com.app.hero.ui.live.kt

import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast
import app.bgmusic.BgMusicPlaylist
import app.live.LiveManager
import app.model.BgMusicItem
import com.app.hero.ui.context.BaseActivity

/**
 * The host searches their own recordings by word (BgMusicPlaylist.searchRecords) and taps one to add it
 * to the room's background music list.
 */
class LiveHostBgQueryActivity : BaseActivity() {
    private val source = BgMusicPlaylist()
    /**
     * Must stay the same length and order as the names shown in the list.
     */
    private val results = ArrayList<BgMusicItem>()
    private lateinit var names: ArrayAdapter<String>
    private var word = ""
    /**
     * The last page loaded, 0 before any reply.
     */
    private var page = 0
    /**
     * Starts false and is set only by a reply, so scrolling before a search loads nothing.
     */
    private var hasMore = false
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val edit = EditText(this).apply {
            setSingleLine()
            imeOptions = EditorInfo.IME_ACTION_SEARCH
        }
        val list = ListView(this)
        names = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList())
        list.adapter = names
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(edit)
            addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })

        edit.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                search(v.text.toString().trim())
                true
            } else {
                false
            }
        }
        list.setOnItemClickListener { _, _, position, _ -> addToPlaylist(results[position]) }
        list.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
            override fun onScroll(view: AbsListView, first: Int, visible: Int, total: Int) {
                if (hasMore && total > 0 && first + visible >= total) {
                    loadPage()
                }
            }
        })
    }

    private fun search(text: String) {
        // Ignores empty text, and any search started while a page is still loading.
        if (text.isEmpty() || loading) {
            return
        }
        word = text
        page = 0
        results.clear()
        names.clear()
        loadPage()
    }

    private fun loadPage() {
        if (loading) {
            return
        }
        loading = true
        // page advances only when the reply arrives: after page 2, the request is for page 3.
        val next = page + 1
        val query = word
        Thread {
            val msg = try {
                source.searchRecords(next, query)
            } catch (ex: Exception) {
                ex.printStackTrace()
                // A failure becomes a null reply, which gives no items and sets hasMore to false.
                null
            }
            runOnUiThread {
                // Cleared before the check below, so a later search is not blocked.
                loading = false
                if (destroyed || query != word) {
                    return@runOnUiThread
                }
                @Suppress("UNCHECKED_CAST")
                val items = (msg?.obj as? ArrayList<BgMusicItem?>)?.filterNotNull() ?: emptyList()
                results.addAll(items)
                // A missing name is shown as an empty line, which keeps names aligned with
                // results.
                names.addAll(items.map { it.getName() ?: "" })
                // what == 1 means the server has another page.
                hasMore = msg?.what == 1
                // Advances even on an empty page.
                page = next
            }
        }.start()
    }

    private fun addToPlaylist(item: BgMusicItem) {
        val playlist = LiveManager.getInstance().getAudioConfig()
        // An item already in the list by id is not added again, but the toast still shows.
        if (playlist.findById(item.getId()) == null) {
            playlist.addItem(item)
        }
        Toast.makeText(this, item.getName(), Toast.LENGTH_SHORT).show()
    }
}
