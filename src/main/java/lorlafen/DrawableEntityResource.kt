package lorlafen

import gb.c_2
import qi.f_2
import qi.l_2
import xa.v_2

class DrawableEntityResource(
    resource: f_2,
    private val entityRes: v_2<l_2>,
) : c_2<f_2>(resource) {

    /**
     * Releasing this also releases the entity resource it was built from.
     */
    override fun b() {
        entityRes.b()
    }

    override fun c(): Class<f_2> = f_2::class.java

    /**
     * Size comes from the wrapped entity resource.
     */
    override fun e(): Int = entityRes.e()
}
