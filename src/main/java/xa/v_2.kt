package xa

import com.bumptech.glide.load.engine.Resource

/** Glide's Resource under the short names its callers use: b recycle, c resource class, e size. */
interface v_2<Z> : Resource<Z> {
    fun b()

    fun c(): Class<Z>

    fun e(): Int

    override fun recycle() = b()

    override fun getResourceClass(): Class<Z> = c()

    override fun getSize(): Int = e()
}
