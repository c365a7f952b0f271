/*
 * Sealed base for models that are identified by a string id.
 */
package com.app.hero.model

sealed interface IdHolder {
    val id: String
}
