package app.util

class Holder {
    /**
     * A new Holder starts with index -1 and with label and payload null.
     */
    @JvmField var index: Int = -1
    @JvmField var label: String? = null
    @JvmField var payload: Any? = null
    companion object {
        @JvmStatic
        fun obtain(): app.util.Holder {
            // Always a fresh instance; nothing is pooled.
            return app.util.Holder()
        }
    }
}
