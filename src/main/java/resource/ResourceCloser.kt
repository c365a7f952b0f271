package resource

/** Releases responses and streams after use; anything that is not closeable is left alone. */
object ResourceCloser {

    /** Closes [value] when it is [AutoCloseable]; an error while closing is ignored. */
    @JvmStatic
    fun close(value: Any?) {
        if (value is AutoCloseable) {
            try {
                value.close()
            } catch (e: Exception) {
                // a failed release must not hide the result
            }
        }
    }

    @JvmStatic
    fun safeClose(value: Any?) = close(value)

    @JvmStatic
    fun closeQuietly(value: Any?) = close(value)
}
