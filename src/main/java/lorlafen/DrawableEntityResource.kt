package lorlafen

import gb.c_2
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAVideoEntity
import xa.v_2

class DrawableEntityResource(
    resource: SVGADrawable,
    private val entityRes: v_2<SVGAVideoEntity>,
) : c_2<SVGADrawable>(resource) {

    /**
     * Releasing this also releases the entity resource it was built from.
     */
    override fun b() {
        entityRes.b()
    }

    override fun c(): Class<SVGADrawable> = SVGADrawable::class.java

    /**
     * Size comes from the wrapped entity resource.
     */
    override fun e(): Int = entityRes.e()
}
