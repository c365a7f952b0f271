/*
 * Holds up to ten integer settings keyed by id 0 to 9. A bitmask records which ids were assigned,
 * so the typed accessors fall back to defaults for unset ones. merge overlays only the ids set in
 * the other instance.
 */
package app.http2

/**
 * Setting values indexed by id; a bit in [assignedFlags] marks each id that was set.
 */
class Settings2 {
    private var assignedFlags = 0

    private val values = IntArray(10)

    fun merge(other: Settings2) {
        for (i in 0 until 10) {
            if (other.isSet(i)) set(i, other[i])
        }
    }

    operator fun set(
            id: Int,
            value: Int,
    ): Settings2 {
        if (id < 0 || id >= values.size) return this // Discard unknown settings.

        assignedFlags = assignedFlags or (1 shl id)
        values[id] = value
        return this
    }

    /**
     * Does not consult the mask: an unset id returns 0, and an id outside 0 to 9 throws.
     */
    operator fun get(id: Int): Int = values[id]

    fun headerTableSize(): Int =
            if ((assignedFlags and 0x02) != 0) {
                values[1]
            } else {
                -1
            }

    fun initialWindowSize(): Int {
        // Bit 0x80 is id 7. For example, after set(7, 1000) this returns 1000; otherwise it
        // returns 65535.
        return if ((assignedFlags and 0x80) != 0) {
            values[7]
        } else {
            65535
        }
    }

    fun maxConcurrentStreams(): Int =
            if ((assignedFlags and 0x10) != 0) {
                values[4]
            } else {
                Int.MAX_VALUE
            }

    fun getMaxFrameSize(defaultValue: Int): Int {
        return if ((assignedFlags and 0x20) != 0) values[5] else defaultValue
    }

    fun isSet(id: Int) = ((1 shl id) and assignedFlags) != 0

    fun size() = Integer.bitCount(assignedFlags)

    companion object
}
