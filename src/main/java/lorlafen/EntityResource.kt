package lorlafen

import com.opensource.svgaplayer.SVGAVideoEntity
import xa.v_2

class EntityResource(private val entity: SVGAVideoEntity, private val size: Int) :
    v_2<SVGAVideoEntity> {
    /**
     * There is nothing to free, so release does nothing.
     */
    override fun b() {}

    override fun get(): SVGAVideoEntity {
        return entity
    }

    override fun c(): Class<SVGAVideoEntity> {
        return SVGAVideoEntity::class.java
    }

    /**
     * Reports the size given at construction, not a measured one.
     */
    override fun e(): Int {
        return this.size
    }
}
