/*
 * Wraps any object as a Song whose equality and hash come only from the wrapped source.
 */
package app.chorus.download

import model.Song

class SongWrapper(val source: Any) : Song() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SongWrapper) return false
        if (source != other.source) return false
        return true
    }

    override fun hashCode(): Int = source.hashCode()

    override fun toString(): String = "SongWrapper(source=$source)"
}
