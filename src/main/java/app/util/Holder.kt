package app.util

class Holder {
    /**
     * A new Holder starts with index -1 and with label and payload null.
     */
    @JvmField var index: Int = -1
    @JvmField var label: String? = null
    @JvmField var payload: Any? = null

    /** The same reply under the names result readers use: code (index, 0 success), data (payload), error (label). */
    val code: Int get() = index
    val data: Any? get() = payload
    val error: String? get() = label
    companion object {
        @JvmStatic
        fun obtain(): app.util.Holder {
            // Always a fresh instance; nothing is pooled.
            return app.util.Holder()
        }
    }
}
