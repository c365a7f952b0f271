package app.gift

/**
 * A run of gifts that the room sends by itself, numbered [first] to [last]; a limited run stops at
 * [last], an open one goes on from [first].
 */
data class AutoGiftStatus(
    val first: Int,
    val last: Int,
    private val limited: Boolean,
) {
    fun isLimited(): Boolean = limited
}
