/*
 * Holds a decoded SVGAVideoEntity and the byte size given when it was built. recycle releases
 * nothing.
 */
package lorlafen

import com.opensource.svgaplayer.SVGAVideoEntity
import com.bumptech.glide.load.engine.Resource

class EntityResource(private val entity: SVGAVideoEntity, private val size: Int) :
    Resource<SVGAVideoEntity> {
    override fun recycle() {}

    override fun get(): SVGAVideoEntity {
        return entity
    }

    override fun getResourceClass(): Class<SVGAVideoEntity> {
        return SVGAVideoEntity::class.java
    }

    /**
     * The size is whatever length the decoder passed in, such as a file's length or a stream's
     * available() count.
     */
    override fun getSize(): Int {
        return this.size
    }
}
