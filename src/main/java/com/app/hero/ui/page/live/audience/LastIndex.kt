/*
 * Gives maps a lastIndex of size minus one, so an empty map yields -1.
 */
package com.app.hero.ui.page.live.audience

private val Map<*, *>.lastIndex: Int
    get() = size - 1
