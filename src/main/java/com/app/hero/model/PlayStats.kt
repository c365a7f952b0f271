/*
 * Read-only score and play count.
 */
package com.app.hero.model

interface PlayStats {
    val score: Float
    val count: Int
}
