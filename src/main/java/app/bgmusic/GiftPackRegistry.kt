package app.bgmusic

import giftpack.GiftOwnership

/**
 * The gift packs (free gifts) the user holds, keyed by gift id, as the server last reported them.
 */
class GiftPackRegistry private constructor() {

    private val packs = LinkedHashMap<String, GiftOwnership>()

    /** A copy, so callers may walk it while new replies arrive. */
    @Synchronized
    fun getPacks(): Map<String, GiftOwnership> = LinkedHashMap(packs)

    @Synchronized
    fun findPack(giftId: String?): GiftOwnership? = giftId?.let { packs[it] }

    /** Keeps one pack; 1 when the gift is new to the user, 2 when its count changed, else 0. */
    @Synchronized
    fun addPack(pack: GiftOwnership): Int {
        val id = pack.gid ?: return 0
        val old = packs.put(id, pack)
        return when {
            old == null -> 1
            old.count != pack.count -> 2
            else -> 0
        }
    }

    /** Replaces all packs with the server's full list; gives how many packs the user now holds. */
    @Synchronized
    fun addPacks(list: List<GiftOwnership>?): Int {
        packs.clear()
        list?.forEach { pack -> pack.gid?.let { packs[it] = pack } }
        return packs.size
    }

    companion object {
        private val instance = GiftPackRegistry()

        fun getInstance(): GiftPackRegistry = instance
    }
}
