package app.room

/** Values a room screen keeps for the room it shows (by key); cleared when the screen closes. */
class RoomStateHolder private constructor() {
    private val state = HashMap<String, Any?>()

    operator fun get(key: String): Any? = state[key]

    operator fun set(key: String, value: Any?) {
        state[key] = value
    }

    fun clear() {
        state.clear()
    }

    companion object {
        private val shared by lazy { RoomStateHolder() }

        @JvmStatic
        fun getInstance(): RoomStateHolder = shared
    }
}
