/*
 * Subtracts b from a, for use as a two-float flow transform.
 */
package com.app.hero.ui.page.live.singContent

@Suppress("NOTHING_TO_INLINE")
internal object DifferenceCombiner {

    suspend inline fun combine(a: Float, b: Float): Float = a - b
}
