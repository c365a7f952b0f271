package app.gift.num

/**
 * A prize won with a gift, built from gift message JSON: the effect id, its name, the se/sf
 * values and who sent the gift. GiftNumView sets seValue to -1 for another user's type-1 prize.
 */
class PrizeItem {
    var id: Int = 0
    var type: Int = 0
    var name: String = ""
    var seValue: Int = 0
    var sfValue: Int = 0
    var ownerId: String = ""
}
