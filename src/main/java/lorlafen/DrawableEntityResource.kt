/*
 * Presents an SVGADrawable to Glide while passing size and recycling through to the entity
 * resource it was built from.
 */
package lorlafen

import com.bumptech.glide.load.resource.drawable.DrawableResource
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAVideoEntity
import com.bumptech.glide.load.engine.Resource

class DrawableEntityResource(
    resource: SVGADrawable,
    private val entityRes: Resource<SVGAVideoEntity>,
) : DrawableResource<SVGADrawable>(resource) {

    override fun recycle() {
        // Recycling releases only the wrapped entity resource.
        entityRes.recycle()
    }

    override fun getResourceClass(): Class<SVGADrawable> = SVGADrawable::class.java

    override fun getSize(): Int = entityRes.size
}
