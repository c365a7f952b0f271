/*
 * A mutable, serializable two-value holder with value equality: equals compares both fields with
 * ==, and hashCode is 31 times the first hash plus the second, counting null as 0.
 */
package app.coroutine

import java.io.Serializable

class Pair2<A, B>(
        var first: A,
        var second: B
): Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Pair2<*, *>) return false

        val otherPair = other as? Pair2<*, *>

        if (first != otherPair!!.first) return false
        if (second != otherPair.second) return false

        return true
    }

    override fun hashCode(): Int {
        var result = first?.hashCode() ?: 0
        // For example, a null first and a second hashing to 5 give 0 * 31 + 5 = 5.
        result = 31 * result + (second?.hashCode() ?: 0)
        return result
    }

    override fun toString() = StringBuilder()
            .append('(')
            .append(first)
            .append(", ")
            .append(second)
            .append(')')
            .toString()
}
