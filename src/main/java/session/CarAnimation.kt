package session

import com.app.hero.model.IdHolder
import com.app.hero.ui.page.live.utils.RoomSong

/**
 * One car entrance in the room: when it happened, the song playing then, the car that drives in
 * ([carInfo], the part the server sends) and its effect once the car catalog resolved it ([car]).
 * [ref] is an animation file that plays on its own, without a car from the catalog.
 */
data class CarAnimation(
    val time: Long = 0L,
    val song: RoomSong? = null,
    val carInfo: Car? = null,
    val car: IdHolder? = null,
    val ref: String? = null,
) {
    /** The car's id and name and the window (ms) in which its entrance shows. */
    data class Car(
        val carId: String,
        val carName: String? = null,
        val startTime: Long = 0L,
        val endTime: Long = 0L,
    )

    /** The resolved effect, under the name the room's play items read. */
    val effect: IdHolder?
        get() = car

    fun carId(): String? = carInfo?.carId

    fun ref(): String? = ref

    /** The entrance came while a song played, so that song's prelude sound is due as well. */
    fun hasPrelude(): Boolean = song != null

    /** Nothing to show: neither a car nor an animation file. */
    fun isSkipped(): Boolean = carInfo == null && ref == null
}
