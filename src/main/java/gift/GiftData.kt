package gift

/** A gift sent in the room: the gift, how many, and who sent it to whom. */
data class GiftData(
    val giftId: Int = 0,
    val giftCount: Int = 0,
    val giftUrl: String? = null,
    val giftName: String? = null,
    val sendUserId: String? = null,
    val sendUserName: String? = null,
    val receiveUserId: String? = null,
)
