package com.app.hero.model

/**
 * Something that can be downloaded and cached under its key.
 */
interface Resource {
    val key: String
}
