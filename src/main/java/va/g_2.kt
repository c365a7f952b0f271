package va

import com.bumptech.glide.load.Option

/** Glide's Option factory under the short name its callers use: e is Option.memory. */
object g_2 {
    fun <T> e(key: String): Option<T> = Option.memory(key)
}
