package lorlafen

import jb.e_2
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAVideoEntity
import va.h_2
import xa.v_2

class EntityDrawableTranscoder : e_2<SVGAVideoEntity, SVGADrawable> {

    override fun a(
        toTranscode: v_2<SVGAVideoEntity>,
        options: h_2,
    ): v_2<SVGADrawable> {
        val videoItem = toTranscode.get()
        val drawable = SVGADrawable(videoItem, SVGADynamicEntity())
        // toTranscode is kept so that release and size follow the source resource.
        return DrawableEntityResource(drawable, toTranscode)
    }
}
