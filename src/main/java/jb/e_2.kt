package jb

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import va.h_2
import xa.v_2

/** Glide's ResourceTranscoder under the short name its callers use: a transcodes. */
interface e_2<Z : Any, R : Any> : ResourceTranscoder<Z, R> {
    fun a(toTranscode: v_2<Z>, options: h_2): v_2<R>?

    override fun transcode(toTranscode: Resource<Z>, options: Options): Resource<R>? =
        a(toTranscode as? v_2<Z> ?: HandedResource(toTranscode), options)
}

/** A Glide resource seen as a [v_2]. */
internal class HandedResource<Z : Any>(private val resource: Resource<Z>) : v_2<Z> {
    override fun b() = resource.recycle()

    override fun c(): Class<Z> = resource.resourceClass

    override fun e(): Int = resource.size

    override fun get(): Z = resource.get()
}
