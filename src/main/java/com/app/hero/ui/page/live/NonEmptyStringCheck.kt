/*
 * Suspend predicate that is true only for strings of at least one character.
 */
package com.app.hero.ui.page.live

internal class NonEmptyStringCheck : suspend (String) -> Boolean {
    override suspend fun invoke(value: String): Boolean {
        return value.length > 0
    }
}
