package gift

/**
 * The server's answer to a sent gift: the hint appended to the room's gift text, and 1 when the
 * gift was a trial gift.
 */
class GiftResult(
    private val hintText: String? = null,
    private val tryGiftFlag: Int = 0,
) {
    fun hint(): String = hintText.orEmpty()

    fun tryGift(): Int = tryGiftFlag
}
