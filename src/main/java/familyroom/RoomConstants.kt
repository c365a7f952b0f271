/*
 * Holds the room limit of 25 and also exposes it through a static getter.
 */
package familyroom

object RoomConstants {
    const val maxRooms = 25

    @JvmStatic
    fun getMaxRooms(): Int = maxRooms
}
