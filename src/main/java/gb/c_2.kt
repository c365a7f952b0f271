package gb

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.resource.drawable.DrawableResource
import xa.v_2

/** Glide's DrawableResource under the short name its callers use. */
abstract class c_2<T : Drawable>(drawable: T) : DrawableResource<T>(drawable), v_2<T> {
    override fun recycle() = b()

    override fun getResourceClass(): Class<T> = c()

    override fun getSize(): Int = e()
}
