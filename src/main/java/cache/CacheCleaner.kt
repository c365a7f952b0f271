package cache

import app.ids.AppContext
import com.bumptech.glide.Glide

/** Frees the in-memory image caches when the system runs low on memory. */
object CacheCleaner {

    fun release() {
        val context = AppContext.context ?: return
        Glide.get(context).clearMemory()
    }
}
