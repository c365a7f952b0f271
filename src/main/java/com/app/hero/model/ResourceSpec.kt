/*
 * A Resource described by a url and a version; the Factory's invoke, exported to Java as create,
 * builds a private implementation whose key defaults to the url.
 */
package com.app.hero.model

import kotlin.jvm.JvmName

interface ResourceSpec : Resource {
    val url: String
    val version: Int
    override val key: String

    /**
     * Returns the spec's url.
     */
    object UrlHelper {
        fun urlOf(spec: ResourceSpec): String = spec.url
    }

    companion object Factory {
        @JvmName("create")
        operator fun invoke(url: String, version: Int, key: String = url): ResourceSpec {
            return ResourceSpecImpl(url, version, key)
        }

        private class ResourceSpecImpl(
            override val url: String,
            override val version: Int,
            override val key: String
        ) : ResourceSpec {
        }
    }
}
