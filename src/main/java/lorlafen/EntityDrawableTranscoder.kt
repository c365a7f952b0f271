package lorlafen

import jb.e_2
import qi.f_2
import qi.g_2
import qi.l_2
import va.h_2
import xa.v_2

class EntityDrawableTranscoder : e_2<l_2, f_2> {

    override fun a(
        toTranscode: v_2<l_2>,
        options: h_2,
    ): v_2<f_2> {
        val videoItem = toTranscode.get()
        val drawable = f_2(videoItem, g_2())
        // toTranscode is kept so that release and size follow the source resource.
        return DrawableEntityResource(drawable, toTranscode)
    }
}
