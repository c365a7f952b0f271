package com.app.hero.model

import com.google.gson.annotations.SerializedName

/**
 * A model that carries the reply status ("o" code, "m" message) and remembers whether it was
 * parsed from a cached response.
 */
open class CachedModel : BaseModel(), Room {
    @field:SerializedName("o")
    override var code: Int = 0

    @field:SerializedName("m")
    override var message: String? = null

    @Transient
    private var fromCache: Boolean = false

    val isFromCache: Boolean
        get() = fromCache

    /**
     * A reply served from the cache may be asked for again from the network.
     */
    open val isRetryable: Boolean
        get() = fromCache

    fun setFromCache(fromCache: Boolean) {
        this.fromCache = fromCache
    }

    fun setCached(cached: Boolean) = setFromCache(cached)

    fun markCached(cached: Boolean) = setFromCache(cached)

    fun markFromCache(cached: Boolean) = setFromCache(cached)
}
