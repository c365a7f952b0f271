package lorlafen

import qi.l_2
import xa.v_2

class EntityResource(private val entity: l_2, private val size: Int) :
    v_2<l_2> {
    /**
     * There is nothing to free, so release does nothing.
     */
    override fun b() {}

    override fun get(): l_2 {
        return entity
    }

    override fun c(): Class<l_2> {
        return l_2::class.java
    }

    /**
     * Reports the size given at construction, not a measured one.
     */
    override fun e(): Int {
        return this.size
    }
}
