package app.cache

import com.facebook.drawee.backends.pipeline.Fresco

/** The image pipeline's (Fresco's) memory caches, cleared when the app runs low on memory. */
class MemoryCache private constructor() {

    fun clear() {
        // Nothing is cached before Fresco is set up.
        if (Fresco.hasBeenInitialized()) Fresco.getImagePipeline().clearMemoryCaches()
    }

    companion object {
        @JvmField
        val instance = MemoryCache()
    }
}
