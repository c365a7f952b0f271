/*
 * load only stores the RequestManager and url in an SvgaRequest, and nothing is fetched until into
 * is called. into asks Glide for the url as a File, opens a stream on that file and hands it, with
 * the url, to the shared SvgaParser2 instance. The parser's callback then puts the parsed item on
 * the view. A Glide load failure and a parse error end the same way, with a null video item.
 */
package lorlafen

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.opensource.svgaplayer.SVGAImageView
import svga.SvgaParser2
import svga.SvgaVideoItem
import java.io.File
import java.io.FileInputStream

/** Loads SVGA animations through Glide: the file comes through Glide's cache, then plays in the view. */
object GlideImageLoader {

    fun load(glide: RequestManager, url: String): SvgaRequest = SvgaRequest(glide, url)

    class SvgaRequest internal constructor(private val glide: RequestManager, private val url: String) {

        /** Plays the animation in [view] once it is fetched and parsed; a failed load leaves the view empty. */
        fun into(view: SVGAImageView) {
            // asFile makes Glide deliver the fetched file itself rather than a decoded image,
            // because the SVGA parser reads the raw bytes.
            glide.asFile().load(url).into(object : CustomViewTarget<SVGAImageView, File>(view) {
                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    SvgaParser2.getInstance().parseStream(
                        FileInputStream(resource),
                        url,
                        object : SvgaParser2.LoadCallback {
                            override fun onComplete(videoItem: SvgaVideoItem) {
                                view.setVideoItem(videoItem)
                                view.t()
                            }

                            override fun onError() {
                                view.setVideoItem(null)
                            }
                        },
                    )
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    view.setVideoItem(null)
                }

                // Glide calls this when it clears the target, for example when another request is
                // started on the same view.
                override fun onResourceCleared(placeholder: Drawable?) {
                    view.w()
                }
            })
        }
    }
}
