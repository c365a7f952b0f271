/*
 * Holds a start/end span whose setters clamp each bound against the other, keeping end above start
 * unless end is 0.
 */
package app.util

class SeekRange {
    var start: Int = 0
        set(start) {
            var start = start

            // negative values become 0
            if (start <= 0) start = 0

            // adopt to bound
            if (start >= end && end != 0) start = end - 1
            // For example, with end 10, setting start to 15 stores 9.
            field = start
        }
    var end: Int = 0
        set(end) {
            var end = end

            // reset start pos
            if (end <= 0) {
                // A non-positive end also resets start to 0 through the start setter.
                start = 0
                end = 0
            }

            // adopt to bound
            if (end <= start && end != 0) end = start + 1
            field = end
        }

    fun getLength(): Int {
        return end - start
    }
}
