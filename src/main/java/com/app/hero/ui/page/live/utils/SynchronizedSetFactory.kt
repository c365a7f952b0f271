/*
 * Creates a new synchronized mutable string set on every call.
 */
package com.app.hero.ui.page.live.utils

import java.util.Collections

internal object SynchronizedSetFactory : () -> MutableSet<String> {
    override fun invoke(): MutableSet<String> {
        return Collections.synchronizedSet(mutableSetOf<String>())
    }
}
