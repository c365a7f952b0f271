/*
 * Every public entry point funnels into show, or into the callback-taking load for use without a
 * view. Within that path, split decides which of the two strings is the URL and which is the cache
 * path, and existingFile decides whether disk or network is the source. When the network is used
 * and a path was given, saveToFile copies the downloaded bytes there on a small background pool,
 * so the next show finds the file. The companion shares the application context, the pool and the
 * set of paths being saved across all callers.
 */
package image

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import java.util.Collections
import java.util.concurrent.Executors

/**
 * Shows images from the network in views through Glide. Each image has a URL and a local cache
 * path: a file already at the path is shown from disk, else the URL is loaded and its bytes are
 * saved at the path for later reads. The two may come in either order; the one that names a
 * remote address is taken as the URL. A default resource (when positive) stands in while loading
 * and when nothing can be loaded.
 */
class ImageLoader2 private constructor() {

    /**
     * Instance-style entry points that all forward to show with the same argument rules, differing
     * only in defaults and, for loadRoundImage, a circle crop.
     */
    class Display internal constructor() {
        fun display(view: ImageView?, url: String?, path: String?, defaultRes: Int) =
            show(view, url, path, defaultRes)

        fun display(view: ImageView?, url: String?, path: String?) = show(view, url, path, 0)

        fun displayWithPlaceholder(view: ImageView?, url: String?, path: String?, defaultRes: Int) =
            show(view, url, path, defaultRes)

        fun load(view: ImageView?, url: String?, path: String?, defaultRes: Int) =
            show(view, url, path, defaultRes)

        @JvmOverloads
        fun displayImage(view: ImageView?, url: String?, path: String?, defaultRes: Int = 0) =
            show(view, url, path, defaultRes)

        fun displayAvatar(view: ImageView?, url: String?, path: String?, defaultRes: Int) =
            show(view, url, path, defaultRes)

        @JvmOverloads
        fun loadImage(view: ImageView?, url: String?, path: String?, defaultRes: Int = 0) =
            show(view, url, path, defaultRes)

        fun loadImage(view: ImageView?, url: String?, defaultRes: Int) =
            show(view, url, null, defaultRes)

        fun loadImageWithPlaceholder(view: ImageView?, url: String?, path: String?, defaultRes: Int) =
            show(view, url, path, defaultRes)

        fun loadRoundImage(view: ImageView?, url: String?, path: String?, defaultRes: Int) =
            show(view, url, path, defaultRes, CircleCrop())

        fun loadIcon(view: ImageView?, url: String?, path: String?) = show(view, url, path, 0)

        /**
         * Takes the path before the URL, which split sorts out because only the URL starts with
         * http or https.
         */
        fun showImage(view: ImageView?, path: String?, url: String?, defaultRes: Int) =
            show(view, url, path, defaultRes)

        fun showCover(view: ImageView?, url: String?, path: String?, defaultRes: Int) =
            show(view, url, path, defaultRes)

        /**
         * Loads raw encoded image bytes straight into the view, skipping the file cache and any
         * default image.
         */
        fun showBytes(bytes: ByteArray, view: ImageView) {
            val manager = requestManager(view) ?: return
            manager.load(bytes).into(view)
        }
    }

    class Session internal constructor(private val context: Context) {
        /**
         * Clears both the bitmap cache used by the callback load and Glide's memory cache; files
         * on disk stay.
         */
        fun clear() {
            BitmapCache.getInstance().clear()
            Glide.get(context).clearMemory()
        }
    }

    companion object {
        /**
         * With two threads, at most two files are saved at once and further saves wait in the
         * queue.
         */
        private val executor = Executors.newFixedThreadPool(2)
        /**
         * Holds the paths with a save under way, so a second request for the same path is dropped
         * until the first one ends.
         */
        private val savingPaths: MutableSet<String> = Collections.synchronizedSet(HashSet())

        /**
         * Holds the first application context seen by any call; ImageCacheManager reads it as
         * well.
         */
        @Volatile
        private var appContext: Context? = null

        /**
         * This field and the four after it all hold this one Display object.
         */
        @JvmField
        val display = Display()

        @JvmField
        val imageDisplay = display

        @JvmField
        val ImageDisplay = display

        @JvmField
        val instance = display

        @JvmField
        val display2 = display

        @JvmStatic
        fun getAppContext(): Context? = appContext

        /** Ties loading to [context]; the returned handle's clear() drops the images held in memory. */
        @JvmStatic
        fun with(context: Context): Session {
            remember(context)
            return Session(context.applicationContext)
        }

        @JvmStatic
        fun loadImage(view: ImageView?, url: String?) = show(view, url, null, 0)

        @JvmStatic
        fun loadImage(view: ImageView?, url: String?, path: String?) = show(view, url, path, 0)

        @JvmStatic
        fun loadImage(view: ImageView?, url: String?, path: String?, defaultRes: Int) =
            show(view, url, path, defaultRes)

        /** Corners are rounded by [cornerRadius] pixels when it is positive. */
        @JvmStatic
        fun loadImage(view: ImageView?, url: String?, path: String?, defaultRes: Int, cornerRadius: Int) =
            show(view, url, path, defaultRes, if (cornerRadius > 0) RoundedCorners(cornerRadius) else null)

        @JvmStatic
        fun loadImageWithPlaceholder(view: ImageView?, url: String?, defaultRes: Int) =
            show(view, url, null, defaultRes)

        @JvmStatic
        fun load(view: ImageView?, url: String?, path: String?) = show(view, url, path, 0)

        @JvmStatic
        fun load(view: ImageView?, url: String?, path: String?, defaultRes: Int) =
            show(view, url, path, defaultRes)

        @JvmStatic
        fun loadWithTransform(
            view: ImageView?,
            url: String?,
            path: String?,
            defaultRes: Int,
            transformation: Transformation<Bitmap>,
        ) = show(view, url, path, defaultRes, transformation)

        /** Loads the image without a view; [callback] gets it on the main thread once loaded. */
        @JvmStatic
        fun load(context: Context, url: String?, path: String?, callback: (Drawable) -> Unit) {
            remember(context)
            val (remote, local) = split(url, path)
            // The key prefers the local path, so the same entry is found with or without a URL. A
            // call with neither string returns without calling back.
            val cacheKey = local ?: remote ?: return
            // A memory hit calls back at once on the calling thread, before any Glide request is
            // made.
            BitmapCache.getInstance().get(cacheKey)?.let {
                callback(BitmapDrawable(context.resources, it))
                return
            }
            val file = existingFile(local)
            // With only a cache path whose file is missing or empty there is nothing to load, so
            // callback is never called.
            val model: Any = file ?: remote ?: return
            // Glide refuses requests for a finishing or destroyed Activity, so the load stops here
            // without a callback.
            if (context is Activity && (context.isFinishing || context.isDestroyed)) return
            Glide.with(context).load(model).into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // Only bitmap-backed results go into the memory cache; other drawable kinds
                    // are passed on without caching.
                    if (resource is BitmapDrawable) {
                        BitmapCache.getInstance().put(cacheKey, resource.bitmap)
                    }
                    callback(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
            // The file is saved only when it was missing and both strings are present, so the next
            // call reads from disk.
            if (file == null && remote != null && local != null) saveToFile(context, remote, local)
        }

        @JvmStatic
        fun displayImage(view: ImageView?, url: String?, path: String?, defaultRes: Int) =
            show(view, url, path, defaultRes)

        @JvmStatic
        fun display(view: ImageView?, url: String?, path: String?, defaultRes: Int) =
            show(view, url, path, defaultRes)

        @JvmStatic
        fun display(view: ImageView?, url: String?, defaultRes: Int) = show(view, url, null, defaultRes)

        /** Shows a drawable resource, dropping any load still pending for the view. */
        @JvmStatic
        fun display(drawableRes: Int, view: ImageView) {
            requestManager(view)?.clear(view)
            view.setImageResource(drawableRes)
        }

        @JvmStatic
        fun displayIcon(view: ImageView?, url: String?, path: String?) = show(view, url, path, 0)

        @JvmStatic
        fun displayHead(view: ImageView?, url: String?, path: String?, defaultRes: Int) =
            show(view, url, path, defaultRes)

        @JvmStatic
        fun displayFrame(view: ImageView?, url: String?, path: String?) = show(view, url, path, 0)

        @JvmStatic
        fun displayLevelIcon(view: ImageView?, url: String?) = show(view, url, null, 0)

        @JvmStatic
        fun loadUrl(view: ImageView?, url: String?, path: String?) = show(view, url, path, 0)

        @JvmStatic
        fun loadInto(view: ImageView?, url: String?, path: String?, defaultRes: Int) =
            show(view, url, path, defaultRes)

        @JvmStatic
        fun loadIcon(view: ImageView?, url: String?) = show(view, url, null, 0)

        @JvmStatic
        fun loadAvatar(view: ImageView?, url: String?, path: String?, defaultRes: Int) =
            show(view, url, path, defaultRes)

        private fun remember(context: Context) {
            // Only the first context is kept, and only as its application context, so no Activity
            // is held here.
            if (appContext == null) appContext = context.applicationContext
        }

        private fun isRemote(s: String?): Boolean =
            s != null && (s.startsWith("http://", true) || s.startsWith("https://", true))

        /** Returns (url, cache path) from two strings given in either order. */
        private fun split(first: String?, second: String?): Pair<String?, String?> {
            val a = first?.takeIf { it.isNotBlank() }
            val b = second?.takeIf { it.isNotBlank() }
            // Blank strings become null. The pair is swapped only when the second string looks
            // remote and the first does not, so (a local path, an https address) becomes (the
            // address, the path). When both or neither look remote, the given order stands.
            return if (!isRemote(a) && isRemote(b)) b to a else a to b
        }

        private fun existingFile(path: String?): File? =
            path?.let { File(it) }?.takeIf { it.isFile && it.length() > 0 }

        private fun requestManager(view: ImageView) = view.context.let { context ->
            remember(context)
            // Returns null for a finishing or destroyed Activity, because Glide throws on loads
            // started for one; callers then leave the view as it is.
            if (context is Activity && (context.isFinishing || context.isDestroyed)) null else Glide.with(view)
        }

        private fun show(
            view: ImageView?,
            first: String?,
            second: String?,
            defaultRes: Int,
            transformation: Transformation<Bitmap>? = null,
        ) {
            view ?: return
            val manager = requestManager(view) ?: return
            val (url, path) = split(first, second)
            val file = existingFile(path)
            val model: Any? = file ?: url
            // With no file and no URL, the view is cleared of any earlier or pending load, then
            // shows the default image when defaultRes is positive.
            if (model == null) {
                manager.clear(view)
                if (defaultRes > 0) view.setImageResource(defaultRes)
                return
            }
            var request = manager.load(model)
            // The same resource serves as the placeholder while loading and as the error image
            // when the load fails.
            if (defaultRes > 0) request = request.placeholder(defaultRes).error(defaultRes)
            if (transformation != null) request = request.transform(transformation)
            request.into(view)
            // A save starts only when the image came from a remote URL and a cache path was given;
            // an image read from a file on disk needs none.
            if (file == null && url != null && path != null && isRemote(url)) saveToFile(view.context, url, path)
        }

        /** Copies the image's bytes from Glide's disk cache (fetching them if needed) to [path]. */
        private fun saveToFile(context: Context, url: String, path: String) {
            // add returns false while the same path is being saved, so concurrent shows of one
            // image start only one copy.
            if (!savingPaths.add(path)) return
            val appCtx = context.applicationContext
            executor.execute {
                try {
                    // Blocks this pool thread until Glide has the file; using the application
                    // context ties the request to the app rather than to a screen.
                    val source = Glide.with(appCtx).asFile().load(url).submit().get()
                    val target = File(path)
                    target.parentFile?.mkdirs()
                    // Copying to a temporary file and then renaming it means existingFile never
                    // sees a half-written target; a failed rename deletes the copy.
                    val temp = File(target.path + ".tmp")
                    source.copyTo(temp, overwrite = true)
                    if (!temp.renameTo(target)) temp.delete()
                } catch (e: Exception) {
                    // Not saved: the next show loads the URL again.
                } finally {
                    // The path is removed on every outcome, so a failed save can be retried by a
                    // later show.
                    savingPaths.remove(path)
                }
            }
        }
    }
}
