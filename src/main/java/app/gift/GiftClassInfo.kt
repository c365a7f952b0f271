package app.gift

/**
 * One tab of the room's gift panel: a gift class from the server config with its gifts in display
 * order. keyString holds the class's ids wrapped in pipes ("|12|34|") so an id is found as "|id|".
 */
class GiftClassInfo {
    var classId: Int = 0
    var title: String? = null
    var giftIds: ArrayList<String> = ArrayList()
    var tryGiftIds: String? = null
    var keyString: String? = null
    val gifts = ArrayList<GiftInfo>()

    private var sortValue = 0

    /** Server order value of the class. */
    val sort: Int get() = sortValue

    fun setName(name: String?) {
        title = name
    }

    fun setSort(value: Int) {
        sortValue = value
    }

    fun setKeys(keys: List<String>) {
        giftIds = ArrayList(keys)
    }

    fun getKeys(): List<String> = giftIds
}
