package com.app.hero.library

/**
 * A set of bit flags. Adding or clearing bits gives a new value; two values are equal when they
 * hold the same bits.
 */
data class Flag(val flags: Int) {

    fun addFlags(bits: Int): Flag = Flag(flags or bits)

    fun clearFlags(bits: Int): Flag = Flag(flags and bits.inv())

    /**
     * With mode true, whether every one of the given bits is set; with mode false, whether any is.
     */
    fun checkFlags(vararg bits: Int, mode: Boolean = true): Boolean =
        if (mode) bits.all { flags and it == it } else bits.any { flags and it != 0 }

    /** Whether every bit of other is set here. */
    fun checkFlags(other: Flag): Boolean = flags and other.flags == other.flags

    companion object {
        /** Whether every one of bits is set in flags. */
        fun checkFlags(flags: Int, bits: Int): Boolean = flags and bits == bits
    }
}
