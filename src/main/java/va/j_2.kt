package va

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import xa.v_2

/** Glide's ResourceDecoder under the short names its callers use: a handles, b decodes. */
interface j_2<T : Any, Z : Any> : ResourceDecoder<T, Z> {
    fun a(source: T, options: h_2): Boolean

    fun b(source: T, width: Int, height: Int, options: h_2): v_2<Z>?

    override fun handles(source: T, options: Options): Boolean = a(source, options)

    override fun decode(source: T, width: Int, height: Int, options: Options): Resource<Z>? =
        b(source, width, height, options)
}
