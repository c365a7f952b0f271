package cache

import android.os.Handler
import android.os.Looper
import app.ids.AppContext
import com.bumptech.glide.Glide

/** The app's image caches, emptied when the user clears all caches: memory on the main thread, disk off it. */
object CacheStore {

    fun clear() {
        val context = AppContext.context ?: return
        val glide = Glide.get(context)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            glide.clearMemory()
        } else {
            Handler(Looper.getMainLooper()).post { glide.clearMemory() }
        }
        Thread { glide.clearDiskCache() }.start()
    }
}
