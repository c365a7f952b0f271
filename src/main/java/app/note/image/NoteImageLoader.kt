/*
 * Loads note pictures and SVGA animations on background threads and keeps each download as a file
 * under the cache's ktv_note folder. Each load checks a version stored in Prefs for that note.
 * When the version differs, it drops the cached file, then either shows the cached file or
 * downloads it and saves the new version. The loadingUrls map, guarded by synchronizing on itself,
 * holds urls and file paths whose work is under way. A second call with the same key returns
 * without loading. Results reach the view only through whatever activity is on top when the work
 * ends.
 */
package app.note.image

import android.app.Activity
import android.view.View
import android.widget.ImageView
import app.util.DataCache
import util.Logger
import app.util.Prefs
import app.util.SecureFileUtils
import image.ImageLoader2
import com.app.hero.ui.context.ActivityStack
import com.app.hero.ui.context.BaseActivity
import com.opensource.svgaplayer.SVGAImageView
import svga.SvgaParser2
import svga.SvgaVideoItem

/**
 * The private constructor, together with the holder below, means that every caller shares one
 * instance.
 */
class NoteImageLoader private constructor() {
    // Urls being downloaded and file paths being parsed, so the same work is not started twice.
    private val loadingUrls: HashMap<String, String> = HashMap()

    companion object {
        @JvmStatic
        fun getInstance(): NoteImageLoader = InstanceHolder.sharedInstance
    }

    /**
     * The holder object is initialized on the first call to getInstance, so the shared instance is
     * created lazily and only once.
     */
    private object InstanceHolder {
        val sharedInstance: NoteImageLoader = NoteImageLoader()
    }

    /**
     * Forgets the loads in progress, so that memory pressure leaves nothing of this loader behind.
     */
    fun release() {
        // Clearing while a download is still running lets a new call for the same url start a
        // second download of that file.
        synchronized(loadingUrls) { loadingUrls.clear() }
    }

    /**
     * If no activity is on top, or the top one is not a BaseActivity, or it is destroyed or
     * finishing, the image is silently not shown and nothing is retried.
     */
    private fun showOnActivity(path: String, imageView: ImageView) {
        val topActivity = ActivityStack.getInstance().topActivity
        if (topActivity != null && topActivity is BaseActivity) {
            if (!topActivity.destroyed && !topActivity.isFinishing()) {
                topActivity.runOnUiThread { this.showEncryptedImage(path, imageView) }
            }
        }
    }

    /**
     * Runs on the UI thread. A null or empty read deletes the file, so the next load downloads it
     * again instead of finding the same unusable file.
     */
    private fun showEncryptedImage(path: String, imageView: ImageView) {
        try {
            val bytes = SecureFileUtils.readBytesSafely(path)
            if (bytes == null || bytes.isEmpty()) {
                DataCache.instance.deleteFile(path)
            } else {
                ImageLoader2.display2.showBytes(bytes, imageView)
            }
            Logger.kLog("ktv note--->>> loadEncryptImage path:" + path + " done.")
        } catch (throwable: Exception) {
            Logger.kLog("ktv note--->>> loadEncryptImage path:" + path + ", err:" + throwable.localizedMessage)
        }
    }

    /**
     * Runs on the worker thread started by loadNoteImage, so the blocking download does not hold
     * up the UI thread.
     */
    private fun fetchNoteImage(url: String, isVideo: Boolean, fileId: Int, backupVer: String, imageView: ImageView) {
        try {
            val cache: DataCache = DataCache.instance
            // The path depends only on the url, so two notes with the same url share one cached
            // file.
            val filePath = cache.getCacheFilePath("/ktv_note/" + cache.encodeUrlName(url))
            // Animated and still images use separate version keys, so one fileId can track one of
            // each.
            val preKey = if (isVideo) {
                "ktv_note_gif_" + fileId
            } else {
                "ktv_note_img_" + fileId
            }

            Logger.kLog("ktv note--->>> loadNoteImage:" + preKey + ", ver:" + backupVer + ", path:" + filePath)
            // For example, if the stored version is "2" and ver is "3", the file is deleted and
            // downloaded again. A key that was never saved reads as "-1".
            if (backupVer != Prefs.getString(preKey, "-1")) {
                cache.deleteFile(filePath)
            }
            if (cache.isFileCached(filePath)) {
                Logger.kLog("ktv note--->>> loadNoteImage path:" + filePath + " fileExist.")
                this.showOnActivity(filePath, imageView)
            } else {
                // put returns the previous value, and null means no other thread holds this url. A
                // caller that loses the race returns, and its imageView gets nothing from this
                // call.
                if (synchronized(this.loadingUrls) { this.loadingUrls.put(url, "1") == null }) {
                    Logger.kLog("ktv note--->>> loadNoteImage url:" + url + " file not found.")
                    if (cache.downloadFile(url, filePath)) {
                        Logger.kLog("ktv note--->>> loadNoteImage path:" + filePath + " file dowload success.")
                        // The version is saved only after a successful download, so a failed
                        // download is retried on the next call.
                        Prefs.putString(preKey, backupVer)
                        this.showOnActivity(filePath, imageView)
                    }
                    // The claim is released whether or not the download succeeded.
                    synchronized(this.loadingUrls) { this.loadingUrls.remove(url) }
                }
            }
        } catch (throwable: Exception) {
            Logger.kLog("ktv note--->>> loadNoteImage:" + fileId + ", ver:" + backupVer + ", e:" + throwable.localizedMessage)
        }
    }

    /**
     * Runs on the UI thread, and the view is made visible before t() is called.
     */
    private fun startSvgaAnimation(svgImg: SVGAImageView, item: SvgaVideoItem) {
        try {
            svgImg.setVideoItem(item)
            svgImg.visibility = View.VISIBLE
            svgImg.t()
            Logger.kLog("ktv note--->>>  loadSVGA() startAnimation")
        } catch (throwable: Exception) {
            Logger.kLog("ktv note--->>> loadSVGA path  err:" + throwable.localizedMessage)
        }
    }

    private fun fetchSvga(url: String, fileId: Int, backupVer: String, svgImg: SVGAImageView) {
        try {
            val cache: DataCache = DataCache.instance
            val filePath = cache.getCacheFilePath("/ktv_note/" + cache.getUrlFileName(url))
            val preKey = "ktv_note_svga_" + fileId
            Logger.kLog("ktv note--->>> loadSVGA:" + preKey + ", ver:" + backupVer + ", path:" + filePath)
            if (backupVer != Prefs.getString(preKey, "-1")) {
                cache.clearDir(filePath, true)
            }
            if (cache.isFileCached(filePath)) {
                // A cached file is claimed by its path while it is parsed, but a download is
                // claimed by its url, so a parse and a download of the same animation do not block
                // each other.
                if (synchronized(this.loadingUrls) { this.loadingUrls.put(filePath, "1") == null }) {
                    SecureFileUtils.copyAndProcess(filePath, object : SvgaParser2.LoadCallback {
                        override fun onComplete(entity: SvgaVideoItem) {
                            synchronized(loadingUrls) { loadingUrls.remove(filePath) }
                            showSvga(entity, svgImg)
                        }

                        override fun onError() {
                            synchronized(loadingUrls) { loadingUrls.remove(filePath) }
                        }
                    })
                }
            } else {
                if (synchronized(this.loadingUrls) { this.loadingUrls.put(url, "1") == null }) {
                    if (cache.downloadFile(url, filePath)) {
                        Prefs.putString(preKey, backupVer)
                        Logger.kLog("ktv note--->>> SVGA下载完成:" + preKey + " ")
                        SecureFileUtils.copyAndProcess(filePath, object : SvgaParser2.LoadCallback {
                            override fun onComplete(entity: SvgaVideoItem) {
                                showSvga(entity, svgImg)
                                synchronized(loadingUrls) { loadingUrls.remove(url) }
                            }

                            override fun onError() {
                                synchronized(loadingUrls) { loadingUrls.remove(url) }
                            }
                        })
                    } else {
                        // The download failed, so the claim is released and the version is left
                        // unsaved, which lets the next call try again.
                        synchronized(loadingUrls) { loadingUrls.remove(url) }
                    }
                }
            }
        } catch (throwable: Exception) {
            Logger.kLog("ktv note--->>> loadSVGA:" + fileId + ", ver:" + backupVer + ", e:" + throwable.localizedMessage)
        }
    }

    /**
     * isGif is passed as isVideo. Each call starts a new thread and returns at once.
     */
    fun loadNoteImage(
        url: String,
        noteId: Int,
        ver: String,
        view: ImageView,
        isGif: Boolean
    ) {
        Thread {
            this.fetchNoteImage(
                url,
                isGif,
                noteId,
                ver,
                view
            )
        }.start()
    }

    fun loadSvga(url: String, noteId: Int, ver: String, view: SVGAImageView) {
        Thread { this.fetchSvga(url, noteId, ver, view) }.start()
    }

    /**
     * Called from the parse callbacks on their thread. Only isFinishing is checked on the top
     * activity before posting the animation to its UI thread.
     */
    fun showSvga(entity: SvgaVideoItem, view: SVGAImageView) {
        val activity: Activity = ActivityStack.getInstance().topActivity
        if (!activity.isFinishing) {
            activity.runOnUiThread {
                startSvgaAnimation(
                    view,
                    entity
                )
            }
        }
    }
}
