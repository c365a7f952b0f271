package coroutine

/** A flag as the server's 0/1 value. */
fun boolToInt(value: Boolean): Int = if (value) 1 else 0
