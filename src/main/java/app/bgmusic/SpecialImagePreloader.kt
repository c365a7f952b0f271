package app.bgmusic

import com.app.hero.ui.context.HeroApplication
import com.bumptech.glide.Glide

/**
 * Loads the picture of a room's special-image notice into Glide's cache before the notice is
 * shown, so it appears at once. Each image id is loaded once per process.
 */
class SpecialImagePreloader private constructor() {
    private val loaded = HashSet<String>()

    /** imageSize is the edge in px to load it at; 0 or less loads it at its own size. */
    fun preload(url: String?, imageId: String?, imageSize: Int) {
        if (url.isNullOrBlank()) return
        synchronized(loaded) {
            if (!loaded.add(imageId ?: url)) return
        }
        val request = Glide.with(HeroApplication.getInstance()).load(url)
        if (imageSize > 0) request.preload(imageSize, imageSize) else request.preload()
    }

    companion object {
        private val shared by lazy { SpecialImagePreloader() }

        @JvmStatic
        fun getInstance(): SpecialImagePreloader = shared
    }
}
