/*
 * Turns a decoded SVGAVideoEntity resource into an SVGADrawable resource. The entity is paired
 * with a new, empty SVGADynamicEntity for each call.
 */
package lorlafen

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAVideoEntity
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource

class EntityDrawableTranscoder : ResourceTranscoder<SVGAVideoEntity, SVGADrawable> {

    override fun transcode(
        toTranscode: Resource<SVGAVideoEntity>,
        options: Options,
    ): Resource<SVGADrawable> {
        val videoItem = toTranscode.get()
        val drawable = SVGADrawable(videoItem, SVGADynamicEntity())
        // The source resource is kept inside the result so that its size and recycle follow the
        // drawable.
        return DrawableEntityResource(drawable, toTranscode)
    }
}
