/*
 * Loads an SVGA animation into an SVGAImageView from one of three sources: through Glide when a
 * RequestManager is given, from an existing local file, or by first downloading the URL to that
 * file on a new thread. pendingUrls is a shared, lock-guarded set of keys (local paths on the file
 * route, URLs on the download route) that blocks a second load of a key while one is pending. Both
 * file routes pass the file to SecureFileUtils.copyAndProcess and, in its callback, set the parsed
 * item on the view and call t(). The download route does this on the top activity's UI thread.
 */
package app.chorus.download

import android.app.Activity
import app.util.DataCache
import app.util.SecureFileUtils
import com.app.hero.ui.context.ActivityStack
import com.bumptech.glide.RequestManager
import com.opensource.svgaplayer.SVGAImageView
import svga.SvgaParser2
import svga.SvgaVideoItem
import lorlafen.GlideImageLoader

class SvgaLoader {

    companion object {
        // URLs and local paths whose load is still in progress
        private val pendingUrls: HashMap<String, String> = hashMapOf()

        @JvmOverloads
        fun loadSvga(
            fragmeUrl: String,
            locFilePath: String,
            fragmeView: SVGAImageView,
            glide: RequestManager? = null
        ) {
            if (glide != null) {
                GlideImageLoader.load(glide, fragmeUrl).into(fragmeView)
                return
            }

            if (DataCache.isLocalFileExists(locFilePath)) {
                synchronized(pendingUrls) {
                    if (pendingUrls.containsKey(locFilePath)) return

                    pendingUrls[locFilePath] = "1"
                }
                SecureFileUtils.copyAndProcess(locFilePath, object : SvgaParser2.LoadCallback {
                    override fun onComplete(svgaVideoEntity: SvgaVideoItem) {
                        synchronized(pendingUrls) { pendingUrls.remove(locFilePath) }
                        fragmeView?.let {
                            it.setVideoItem(svgaVideoEntity)
                            it.t()
                        }
                    }

                    override fun onError() {
                        synchronized(pendingUrls) { pendingUrls.remove(locFilePath) }
                    }
                })
                return
            }

            // put returns null only when the URL had no pending entry, so only the first caller
            // starts a thread, and later calls for that URL return while it runs.
            if (synchronized(pendingUrls) { pendingUrls.put(fragmeUrl, "1") == null }) {
                Thread {
                    fetchInBackground(fragmeUrl, locFilePath, fragmeView)
                }.start()
            }
        }

        private fun fetchInBackground(
            fragmeUrl: String,
            locFilePath: String,
            fragmeView: SVGAImageView
        ) {
            if (DataCache.downloadFile(fragmeUrl, locFilePath)) {
                SecureFileUtils.copyAndProcess(locFilePath, object : SvgaParser2.LoadCallback {
                    override fun onComplete(svgaVideoEntity: SvgaVideoItem) {
                        val activity: Activity = ActivityStack.getInstance().topActivity
                        if (!activity.isFinishing) {
                            activity.runOnUiThread {
                                fragmeView.setVideoItem(svgaVideoEntity)
                                fragmeView.t()
                            }
                        }
                    }

                    override fun onError() {}
                })
            }
            // This runs whether or not the download succeeded, so a failed URL can be requested
            // again.
            synchronized(pendingUrls) { pendingUrls.remove(fragmeUrl) }
        }
    }

}
